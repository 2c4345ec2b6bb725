/*
 * compareVersion(a, b) must be true only when b is a strictly higher dotted version: parts compare
 * as numbers, and a longer version with a nonzero extra part counts as higher. An empty, null or
 * non-numeric b gives false.
 */
package com.garvotia.tools.encrypt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void compareVersionIsTrueOnlyWhenFirstIsLower() {
        assertTrue(StringUtil.compareVersion("2.2.0", "2.3"));
        // 10 is above 2 as a number, although "10" sorts before "2" as text.
        assertTrue(StringUtil.compareVersion("2.2.0", "2.10.0"));
        assertTrue(StringUtil.compareVersion("2.2.0", "2.2.0.1"));
        // A trailing zero part makes the versions equal, so the result is false.
        assertFalse(StringUtil.compareVersion("2.2.0", "2.2"));
        assertFalse(StringUtil.compareVersion("2.2.0", "2.1.9"));
        assertFalse(StringUtil.compareVersion("2.2.0", ""));
        assertFalse(StringUtil.compareVersion("2.2.0", null));
        assertFalse(StringUtil.compareVersion("2.2.0", "v3"));
    }
}
