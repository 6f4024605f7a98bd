/*
 * Two-method contract the assessment screen uses to fill an answer fragment and to read its answer
 * back.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

/**
 * Implemented by every answer fragment. AssessmentActivity asks the fragment on screen for the
 * answer text before it saves and moves on; null means nothing is marked.
 */
public interface IAnswer {
    String getAnswer();

    void displayAnswers();
}
