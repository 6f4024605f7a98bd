/*
 * Static helpers for question text. One regex defines a blank: renderFITBQuestionString numbers
 * the blanks and countBlanks counts them, so both agree on what a blank is.
 * getReadableQuestionType maps a numeric type to a label.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.databasemodels;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for a stored question. A blank in a fill-in-the-blanks question is a run of three
 * or more underscores.
 */
public class QuestionModel {

    /**
     * The quantifier is greedy, so "_____" is one blank, while "__" is not a blank at all.
     */
    public static final Pattern BLANK = Pattern.compile("_{3,}");

    private QuestionModel() {
    }

    /**
     * Numbers each blank, so "is ____ and ____" shows as "is (1)____ and (2)____". Text without
     * blanks comes back unchanged; null stays null.
     */
    public static String renderFITBQuestionString(String text) {
        if (text == null) return null;
        Matcher matcher = BLANK.matcher(text);
        // The appendReplacement/appendTail pair used here takes a StringBuffer.
        StringBuffer rendered = new StringBuffer();
        int blank = 0;
        while (matcher.find()) {
            blank++;
            // Every blank becomes exactly four underscores after its number, whatever its length,
            // so "______" turns into "(1)____". The replacement has no $ or backslash, so it is
            // taken literally.
            matcher.appendReplacement(rendered, "(" + blank + ")____");
        }
        // Copies the text after the last blank; without this call that tail would be lost.
        matcher.appendTail(rendered);
        return rendered.toString();
    }

    /**
     * The number of blanks in a fill-in-the-blanks question.
     */
    public static int countBlanks(String text) {
        if (text == null) return 0;
        int count = 0;
        Matcher matcher = BLANK.matcher(text);
        while (matcher.find()) count++;
        return count;
    }

    /**
     * Type 6 and every other unlisted value fall through to the generic "Question".
     */
    public static String getReadableQuestionType(int type) {
        switch (type) {
            case 1:
                return "Multiple Choice (one or more answers)";
            case 2:
                return "True or False";
            case 3:
                return "Match the Following";
            case 4:
                return "Fill in the Blanks";
            case 5:
                return "Descriptive";
            case 7:
                return "Multiple Choice (one answer)";
            default:
                return "Question";
        }
    }
}
