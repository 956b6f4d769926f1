package com.pelsanex.qelmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void durationsShowMinutesAndSeconds() {
        assertEquals("01:05", Util.displayDuration(65_999));
        assertEquals("00:00", Util.displayDuration(999));
        assertEquals("1 min 05 s", Util.displayDurationWithUnits(65_000));
        assertEquals("9 s", Util.displayDurationWithUnits(9_500));
    }

    @Test
    public void randIntIncludesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            int value = Util.randInt(0, 2);
            assertTrue(value >= 0 && value <= 2);
            seen.add(value);
        }
        assertEquals(3, seen.size());
    }
}
