/*
 * Tests small pieces without a running applet: how a tile moves and when it counts as placed,
 * anpuzzle's sort on long depth keys, and Lware's answer for a key entry.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

// The rules the jobs rest on: tile moves and places, the depth sort, and the registration check.
public class RulesTest
{
    @Test
    public void aTileArrivesInTwentyMovesWithItsHeightBackToZero()
    {
        tile t = new tile(10, 20, null);
        // Moving to (50, 80) with height 12 takes 20 moves: the height peaks at 12 after 10, x is
        // still short after 19, the 20th lands exactly with height 0, and a further move leaves
        // the tile in place.
        t.moveTo(50, 80, 12);
        for(int i = 0; i < 10; i++)
            t.move();
        assertEquals(12D, t.z, 1e-9);
        for(int i = 0; i < 9; i++)
            t.move();
        assertTrue(t.x < 50D);
        t.move();
        assertEquals(50D, t.x, 0D);
        assertEquals(80D, t.y, 0D);
        assertEquals(0D, t.z, 1e-9);
        t.move();
        assertEquals(50D, t.x, 0D);
    }

    @Test
    public void aTileIsCorrectWhenItsRoundedPixelsMatchItsTarget()
    {
        tile t = new tile(10, 20, null);
        // 10.4 rounds to 10 and 19.6 to 20, matching the target (10, 20) despite a height of 0.3;
        // 10.6 rounds to 11, so the next check fails.
        t.setPosition(10.4, 19.6, 0.3);
        assertTrue(t.correct());
        t.setPosition(10.6, 20, 0);
        assertFalse(t.correct());
    }

    @Test
    public void sortPutsMoreThanFourDepthKeysInAscendingOrder()
    {
        // Nine keys, with negatives, zero and a duplicate, checked against Arrays.sort.
        long keys[] = {(5L << 16) + 3, -65536L + 1027, 0L, (40L << 16) + 1, 7L, (5L << 16) + 3, 1024L, (2L << 16) + 2, -3L};
        long expected[] = keys.clone();
        Arrays.sort(expected);
        new anpuzzle().sort(keys);
        assertArrayEquals(expected, keys);
    }

    @Test
    public void noRegistrationKeyRegistersAHost()
    {
        // Mode 0 answers null for any host.
        assertNull(new Lware(null, "").dr("127.0.0.1", 0, false));
    }
}
