/*
 * Checks that formatCount turns 11500 into 1.2万: 11500 / 10000 = 1.15, which rounds half up to
 * 1.2.
 */
package com.android.comicsisland.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void aCountInTensOfThousandsRoundsHalfUp() {
        assertEquals("1.2万", NumberUtils.formatCount(11500));
    }
}
