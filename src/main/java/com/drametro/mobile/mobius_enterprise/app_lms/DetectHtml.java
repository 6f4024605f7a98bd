/*
 * Decides whether text holds HTML with a single regular expression, compiled once and shared by
 * all calls.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import java.util.regex.Pattern;

/**
 * Tells whether text still holds HTML markup: a tag such as <p> or </b>, or an entity such as
 * &amp;lt; or &amp;#39;.
 */
public class DetectHtml {

    /**
     * A letter must follow "<" and ";" must end an entity, so "a < b & c" gives false.
     */
    private static final Pattern HTML = Pattern.compile(
            "<\\s*/?\\s*[a-zA-Z][^>]*>|&(#\\d+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    private DetectHtml() {
    }

    public static boolean isHtml(String text) {
        return HTML.matcher(text).find();
    }
}
