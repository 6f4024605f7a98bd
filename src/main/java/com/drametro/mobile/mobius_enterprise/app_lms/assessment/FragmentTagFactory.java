/*
 * Builds the fragment tag from the type alone: type 4 gives "answer_fragment_type_4".
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

/**
 * One stable tag per question type, so the activity finds the fragment it added.
 */
class FragmentTagFactory {

    String create(int type) {
        return "answer_fragment_type_" + type;
    }
}
