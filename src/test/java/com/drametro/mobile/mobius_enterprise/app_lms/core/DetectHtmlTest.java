package com.drametro.mobile.mobius_enterprise.app_lms.core;

import com.drametro.mobile.mobius_enterprise.app_lms.DetectHtml;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The announcement preview decodes again while tags or entities are left in the text.
 */
public class DetectHtmlTest {

    @Test
    public void tagsAndEntitiesAreHtmlPlainTextIsNot() {
        assertTrue(DetectHtml.isHtml("Read <b>this</b>"));
        assertTrue(DetectHtml.isHtml("&lt;p&gt;Exam moved&lt;/p&gt;"));
        assertFalse(DetectHtml.isHtml("Scores < 40 & > 90 are checked"));
    }
}
