/*
 * Screen operations that AssessmentPresenter drives: text, timer and navigation setters,
 * completion and sync-state signals, and a query for whether the test is finished.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

interface IAssessmentView {
    void showToast(String msg, int time);
    void setInstructions(String instructions);
    void setSectionInstructions(String instructions, String name);
    void setSectionName(String sectionName);
    void startTest();
    void setTimer(String time);
    void showSectionInstructions();

    /**
     * decrementTime asks to be called again after 1000 ms; removeCallback is called before
     * timeOver when the countdown passes zero.
     */
    void callDecrementAtDelay(int delay);

    void removeCallback();

    void timeOver();

    void setQuestionTypeSpecificInstruction(String instruction);
    void setNext(String next);
    void setQuestionType(String type);
    /**
     * The presenter passes either a message with code -1 or null with a string resource id.
     */
    void setStatus(String status, int code);
    void setQuestion(String question);
    void setQuestionNumber(String questionNumber);
    void setNextEnable(boolean status);
    void testCompleted();
    void sectionCompleted();
    boolean isTestCompleted();
    void setSyncAgain(boolean isSyncPending);
    void displayAnswers(int questionType, long questionId, long upaId);
    void setSectionsLoop();
    void hidePrev(boolean status);

    void setPrevEnable(boolean enable);
}
