package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cup a speed run wins: its time against the trick level's three limits (gold, silver, bronze). */
public class CupLevelTest {

    @Test
    public void theTimeChoosesTheCupOfTheLevelsTier() {
        int[] limits = {20, 30, 40};
        assertEquals(CupLevel.SMALL_GOLDEN_CUP, CupLevel.findCupForScore(20, limits, 1));
        assertEquals(CupLevel.SMALL_SILVER_CUP, CupLevel.findCupForScore(21, limits, 1));
        assertEquals(CupLevel.SMALL_SILVER_CUP, CupLevel.findCupForScore(30, limits, 1));
        assertEquals(CupLevel.SMALL_BRONZE_CUP, CupLevel.findCupForScore(40, limits, 1));
        assertEquals(CupLevel.ZERO_LEVEL, CupLevel.findCupForScore(41, limits, 1));
        assertEquals(CupLevel.MEDIUM_GOLDEN_CUP, CupLevel.findCupForScore(0, limits, 2));
        assertEquals(CupLevel.BIG_BRONZE_CUP, CupLevel.findCupForScore(35, limits, 3));
    }
}
