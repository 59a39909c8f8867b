/*
 * Models a ten-step cup ladder: a zero level, then small, medium and big tiers, each with bronze,
 * silver and gold ranks, so index = (tier - 1) * 3 + rank. Each cup carries a code, a name
 * resource and a color resource. findCupForScore turns a score and three tier thresholds into an
 * index that fromIndex resolves. The other helpers derive the tier position and the tier titles
 * from the index alone.
 */
package app.common;

import com.brarilor.mobile.mindmathtricks.R;

public enum CupLevel {
    /**
     * The zero level has no code, and both its tier and rank are 0.
     */
    ZERO_LEVEL               (0, null, R.string.button_label_get_first_cup, R.color.gray_snow_dark, 0, 0),
    SMALL_BRONZE_CUP         (1, "sbt", R.string.small_bronze_cup, R.color.bronze_metalic, 1, 1),
    SMALL_SILVER_CUP         (2, "sst", R.string.small_silver_cup, R.color.silver, 1, 2),
    SMALL_GOLDEN_CUP         (3, "sgt", R.string.small_golden_cup, R.color.gold_metalic, 1, 3),
    MEDIUM_BRONZE_CUP        (4, "mbt", R.string.medium_bronze_cup, R.color.bronze_metalic, 2, 1),
    MEDIUM_SILVER_CUP        (5, "mst", R.string.medium_silver_cup, R.color.silver, 2, 2),
    MEDIUM_GOLDEN_CUP        (6, "mgt", R.string.medium_golden_cup, R.color.gold_metalic, 2, 3),
    BIG_BRONZE_CUP           (7, "bbt", R.string.big_bronze_cup, R.color.bronze_metalic, 3, 1),
    BIG_SILVER_CUP           (8, "bst", R.string.big_silver_cup, R.color.silver, 3, 2),
    BIG_GOLDEN_CUP           (9, "bgt", R.string.big_golden_cup, R.color.gold_metalic, 3, 3);

    private int index;
    private int nameRes;
    private int colorRes;
    private String code;
    private int tier;
    private int rank;

    CupLevel(int index, String code, int nameRes, int colorRes, int tier, int rank) {
        this.index = index;
        this.code = code;
        this.nameRes = nameRes;
        this.colorRes = colorRes;
        this.tier = tier;
        this.rank = rank;
    }

    /**
     * Returns 10, because the zero level is counted.
     */
    public static int countCups() {
        return CupLevel.values().length;
    }

    public int getIndex() {
        return index;
    }

    /**
     * A lower score earns a better cup, from gold down to bronze. Example: tier 2, vector {30, 60,
     * 90} and score 45 gives index 2*3-1 = 5, MEDIUM_SILVER_CUP. A score above vector[2] gives
     * ZERO_LEVEL.
     */
    public static CupLevel findCupForScore(int score, int[] vector, int tier) {
        if (score <= vector[0]) {
            return CupLevel.fromIndex(tier * 3);
        } else if (score <= vector[1]) {
            return CupLevel.fromIndex(tier * 3 - 1);
        } else if (score <= vector[2]) {
            return CupLevel.fromIndex(tier * 3 - 2);
        }
        return ZERO_LEVEL;
    }


    public int getIndexInTier() {
        // Position inside the tier, 0 to 2, from bronze to gold; the zero level gives 0.
        return index == 0 ? 0 : (index - 1) % 3;
    }

    /**
     * Indices 7 to 9.
     */
    public boolean isBigTier() {
        return index >= 7;
    }

    /**
     * True only for the gold cups, at indices 3, 6 and 9.
     */
    public boolean isTierEnd() {
        return index != 0 && index%3 == 0;
    }

    public boolean isTopCup() {
        return index == 9;
    }

    public boolean isZeroLevel() {
        return index == 0;
    }
    /**
     * The zero level falls under the small-cups label.
     */
    public int getTierTitleRes() {
        if (index < 4) {
            return R.string.label_small_cups;
        } else if (index < 7) {
            return R.string.label_medium_cups;
        } else {
            return R.string.label_big_cups;
        }
    }

    /**
     * Unknown tiers fall back to the small-cups label.
     */
    public static int tierTitleResOf(int tier) {
        switch (tier) {
            case 1: return R.string.label_small_cups;
            case 2: return R.string.label_medium_cups;
            case 3: return R.string.label_big_cups;
        }
        return R.string.label_small_cups;
    }

    /**
     * Returns an empty string for any value outside 0 to 3.
     */
    public static String tierName(int tier) {
        switch (tier) {
            case 0: return "gray";
            case 1: return "bronze";
            case 2: return "silver";
            case 3: return "gold";
        }
        return "";
    }

    /**
     * Gives the same labels as tierTitleResOf but returns -1 for an unknown tier.
     */
    public static int tierNameResOf(int tier) {
        switch (tier) {
            case 1: return R.string.label_small_cups;
            case 2: return R.string.label_medium_cups;
            case 3: return R.string.label_big_cups;
        }
        return -1;
    }

    /**
     * Never returns null. Index 9 or more gives BIG_GOLDEN_CUP, and 0, negative or unmatched
     * values give ZERO_LEVEL.
     */
    public static CupLevel fromIndex(int index) {
        if (SMALL_BRONZE_CUP.getIndex() == index) return SMALL_BRONZE_CUP;
        if (SMALL_SILVER_CUP.getIndex() == index) return SMALL_SILVER_CUP;
        if (SMALL_GOLDEN_CUP.getIndex() == index) return SMALL_GOLDEN_CUP;
        if (MEDIUM_BRONZE_CUP.getIndex() == index) return MEDIUM_BRONZE_CUP;
        if (MEDIUM_SILVER_CUP.getIndex() == index) return MEDIUM_SILVER_CUP;
        if (MEDIUM_GOLDEN_CUP.getIndex() == index) return MEDIUM_GOLDEN_CUP;
        if (BIG_BRONZE_CUP.getIndex() == index) return BIG_BRONZE_CUP;
        if (BIG_SILVER_CUP.getIndex() == index) return BIG_SILVER_CUP;
        return (BIG_GOLDEN_CUP.getIndex() <= index) ? BIG_GOLDEN_CUP : ZERO_LEVEL;
    }

    public static int getMaxTier() {
        // countCups() - 1 = 9 resolves to BIG_GOLDEN_CUP, so this returns 3.
        CupLevel cup = CupLevel.fromIndex(CupLevel.countCups() - 1);
        if (cup != null) {
            return cup.getTier();
        }
        return -1;
    }

    public String getCode() {
        return code;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * Zero-based, and the zero level counts as 0. By contrast, getTier is 1-based and gives 0 for
     * the zero level.
     */
    public int getTierIndex() {
        if (index < 4) {
            return 0;
        } else if (index < 7) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getRank() {
        return rank;
    }

    public int getTier() {
        return tier;
    }

}
