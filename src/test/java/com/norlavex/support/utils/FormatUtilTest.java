/*
 * Checks FormatUtil's input checks for the account field and its helpers. It tells a phone number
 * from a mail address, checks an order id's shape, splits text on spaces and parses a JSON object
 * of custom parameters into a map. Each check pairs accepted input with rejected input, including
 * null, empty and malformed strings.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void accountIsAMobileNumberOrAMail() {
        // A TW mobile number typed with or without its leading zero is a phone number, not a mail.
        assertTrue(FormatUtil.isPhoneNumber("0912345678"));
        assertTrue(FormatUtil.isPhoneNumber("912345678"));
        assertFalse(FormatUtil.isEmail("0912345678"));
        assertTrue(FormatUtil.isEmail("player.one@example.com.tw"));
        assertFalse(FormatUtil.isPhoneNumber("player.one@example.com.tw"));
        // An inner space makes the number invalid instead of being stripped.
        assertFalse(FormatUtil.isPhoneNumber("0912 345678"));
        // A mail address whose domain has no dot is rejected.
        assertFalse(FormatUtil.isEmail("player@localhost"));
        assertFalse(FormatUtil.isPhoneNumber(null));
        assertFalse(FormatUtil.isNumber(""));
    }

    @Test
    public void orderIdOfTheServerOnly() {
        assertTrue(FormatUtil.isEGLSOrderId("EG20240101000123"));
        assertFalse(FormatUtil.isEGLSOrderId(""));
        // An id containing spaces and a bar is not accepted as an order id.
        assertFalse(FormatUtil.isEGLSOrderId("order 1|failed"));
    }

    @Test
    public void spacesSplitTheAccount() {
        // A run of spaces counts as one separator, so "ab c  d" gives three parts with no empty
        // part between c and d.
        assertArrayEquals(new String[]{"ab", "c", "d"}, FormatUtil.spliteWithSpace("ab c  d"));
        assertEquals(1, FormatUtil.spliteWithSpace("abcd").length);
    }

    @Test
    public void customParamsAreAJsonObject() {
        Map<String, Object> map = FormatUtil.jsonToMap("{\"level\":7,\"role\":\"mage\"}");
        // JSON integers come back as Integer, which is why the comparison with the boxed int 7
        // holds.
        assertEquals(7, map.get("level"));
        assertEquals("mage", map.get("role"));
        // Both malformed text and a JSON array give null rather than an empty map.
        assertNull(FormatUtil.jsonToMap("{oops"));
        assertNull(FormatUtil.jsonToMap("[1,2]"));
    }
}
