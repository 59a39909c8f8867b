/*
 * Checks how a training time turns into a cup through three time limits and a tier number, and how
 * stored integer levels turn back into cups, tier indexes and tier ends.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cup a speed training earns: its time against the formula's three limits (gold, silver, bronze) in its tier. */
public class CupLevelTest {

    /**
     * Limits ordered best first. A time at or under a limit earns that cup, and the lowest limit
     * is tried first.
     */
    private static final int[] LIMITS = {30, 45, 60};

    @Test
    public void timeAtOrUnderALimitEarnsThatCupOfTheTier() {
        assertEquals(CupLevel.SMALL_GOLDEN_CUP, CupLevel.findCupForScore(1, LIMITS, 1));
        assertEquals(CupLevel.SMALL_GOLDEN_CUP, CupLevel.findCupForScore(30, LIMITS, 1));
        // 31 misses the gold limit of 30 but fits the silver limit of 45. The tier argument 1, 2
        // or 3 picks the small, medium or big cup.
        assertEquals(CupLevel.SMALL_SILVER_CUP, CupLevel.findCupForScore(31, LIMITS, 1));
        assertEquals(CupLevel.MEDIUM_SILVER_CUP, CupLevel.findCupForScore(45, LIMITS, 2));
        assertEquals(CupLevel.MEDIUM_BRONZE_CUP, CupLevel.findCupForScore(46, LIMITS, 2));
        assertEquals(CupLevel.BIG_BRONZE_CUP, CupLevel.findCupForScore(60, LIMITS, 3));
        // A time over the bronze limit earns no cup at all.
        assertEquals(CupLevel.ZERO_LEVEL, CupLevel.findCupForScore(61, LIMITS, 3));
    }

    @Test
    public void storedLevelsMapToCupsAndFormulaIndexes() {
        assertEquals(CupLevel.ZERO_LEVEL, CupLevel.fromIndex(0));
        // Indices at or below 0 give ZERO_LEVEL and indices above 9 clamp to BIG_GOLDEN_CUP. With
        // three cups per tier, 4 opens the medium tier and 9 closes the big one.
        assertEquals(CupLevel.ZERO_LEVEL, CupLevel.fromIndex(-1));
        assertEquals(CupLevel.MEDIUM_BRONZE_CUP, CupLevel.fromIndex(4));
        assertEquals(CupLevel.BIG_GOLDEN_CUP, CupLevel.fromIndex(9));
        assertEquals(CupLevel.BIG_GOLDEN_CUP, CupLevel.fromIndex(12));
        // the next cup's tier picks the formula (level 0-2) the training runs
        assertEquals(0, CupLevel.SMALL_GOLDEN_CUP.getTierIndex());
        assertEquals(1, CupLevel.MEDIUM_BRONZE_CUP.getTierIndex());
        assertEquals(2, CupLevel.BIG_GOLDEN_CUP.getTierIndex());
        // Only the golden cup ends its tier.
        assertTrue(CupLevel.MEDIUM_GOLDEN_CUP.isTierEnd());
        assertFalse(CupLevel.MEDIUM_SILVER_CUP.isTierEnd());
        assertFalse(CupLevel.ZERO_LEVEL.isTierEnd());
    }
}
