/*
 * Holds one task template: condition and formula text, a base score, per-level time limits, a
 * range limit and an optional diff array. setFormula stores the text and also derives
 * operationType and decimalModeSupport from it. getScore, getTimeLimit and getTimeLimitArray use
 * those derived values to add decimal-mode bonuses. The constructors assign the formula field
 * directly without calling setFormula, so decimal bonuses apply only after setFormula has run.
 */
package app.training;

import java.io.Serializable;

public class Formula implements Serializable {
    private static final int ADD = 0;
    private static final int SUB = 1;
    private static final int MUL = 2;
    private static final int DIV = 3;

    private int id;
    private int contentId;
    private int level;
    private String condition;
    private String formula;
    private int operationType;
    private boolean decimalModeSupport;
    private int score;
    private int[] timeLimit;
    private int[] rangeLimit;
    private int[] diff;

    /**
     * Does not call setFormula, so decimalModeSupport stays false and operationType stays at ADD
     * until setFormula is called.
     */
    public Formula(int id, int contentId, int level, String condition, String formula, int score,
                   int[] timeLimit, int[] rangeLimit) {
        this.id = id;
        this.contentId = contentId;
        this.level = level;
        this.condition = condition;
        this.formula = formula;
        this.score = score;
        this.timeLimit = timeLimit;
        this.rangeLimit = rangeLimit;
    }

    public Formula() {
    }

    /**
     * A watch task formula: diff holds the offsets from the answer that make the wrong answer choices.
     */
    public Formula(String condition, String formula, int score, int[] diff, int[] rangeLimit) {
        this.condition = condition;
        this.formula = formula;
        this.score = score;
        this.diff = diff;
        this.rangeLimit = rangeLimit;
    }

    public int[] getDiff() {
        return diff;
    }

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public int getLevel() {
        return level;
    }

    public String getCondition() {
        return condition;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * When decimal mode is both requested and supported, a per-operation bonus is added: a base
     * score of 10 on a multiplication formula yields 10 + 11 = 21. Otherwise the base score is
     * returned unchanged.
     */
    public int getScore(boolean isDecimalMode) {
        if (isDecimalMode && decimalModeSupport) {
            return score + getDecimalScore();
        }
        return score;
    }

    /**
     * level indexes timeLimit directly, so it must lie within the array. For an addition formula
     * with timeLimit[1] of 30, decimal mode gives 30 + 55 = 85.
     */
    public int getTimeLimit(int level, boolean isDecimalMode) {
        if (isDecimalMode && decimalModeSupport) {
            return timeLimit[level] + getDecimalTimeLimitAddition(level);
        }
        return timeLimit[level];
    }

    public int[] getTimeLimit() {
        return timeLimit;
    }

    /**
     * Without decimal support this returns the stored array itself rather than a copy, so writes
     * to the result change this Formula. The decimal branch builds a fresh three-slot array.
     */
    public int[] getTimeLimitArray(boolean isDecimalMode) {
        int[] newTimeLimit;
        if (isDecimalMode && decimalModeSupport) {
            newTimeLimit = new int[3];
            for (int i = 0; i < timeLimit.length; i++) {
                newTimeLimit[i] = timeLimit[i] + getDecimalTimeLimitAddition(i);
            }
        } else {
            newTimeLimit = timeLimit;
        }
        return newTimeLimit;
    }

    public int[] getRangeLimit() {
        return rangeLimit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setFormula(String formula) {
        this.formula = formula;
        // Operators are tested in the order +, -, *, / and the first match wins, so "a+b-c" is
        // classed as ADD. If none of them appears, operationType keeps its previous value.
        if (formula.contains("+")) {
            operationType = ADD;
        } else if (formula.contains("-")) {
            operationType = SUB;
        } else if (formula.contains("*")) {
            operationType = MUL;
        } else if (formula.contains("/")) {
            operationType = DIV;
        }

        // A formula containing sqrt or % gets no decimal mode; every other formula supports it,
        // including text with no operator at all.
        if (formula.contains("sqrt") || formula.contains("%")) {
            decimalModeSupport = false;
        } else {
            decimalModeSupport = true;
        }
    }

    public boolean isDecimalModeSupported() {
        return decimalModeSupport;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTimeLimit(int[] timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setRangeLimit(int[] rangeLimit) {
        this.rangeLimit = rangeLimit;
    }

    private int getDecimalScore() {
        if (!decimalModeSupport) {
            return 0;
        }

        switch (operationType) {
            case ADD:
                return 8;
            case SUB:
                return 9;
            case MUL:
                return 11;
            case DIV:
                return 12;
        }

        return 0;
    }

    /**
     * The additions grow with level: for levels 0 to 2, ADD gives 45, 55 and 75, SUB gives 50, 60
     * and 80, and MUL and DIV both give 70, 90 and 120.
     */
    private int getDecimalTimeLimitAddition(int level) {
        if (!decimalModeSupport) {
            return 0;
        }

        switch (operationType) {
            case ADD:
                if (level == 0) {
                    return 45;
                }
                if (level == 1) {
                    return 55;
                }
                if (level == 2) {
                    return 75;
                }
            case SUB:
                if (level == 0) {
                    return 50;
                }
                if (level == 1) {
                    return 60;
                }

                if (level == 2) {
                    return 80;
                }
            case MUL:
                if (level == 0) {
                    return 70;
                }
                if (level == 1) {
                    return 90;
                }

                if (level == 2) {
                    return 120;
                }

            case DIV:
                if (level == 0) {
                    return 70;
                }
                if (level == 1) {
                    return 90;
                }

                if (level == 2) {
                    return 120;
                }

        }
        return 0;
    }

    /**
     * Age -1 or any age above 13 keeps the limit unchanged. Ages 9 to 13 add 20 percent and any
     * lower age adds 50 percent, each rounded to the nearest int. For example, a limit of 60
     * becomes 72 at age 10 and 90 at age 7.
     */
    public static int getTimeLimitAdditionBasedOnAge(int timeLimit, int age) {
        if (age == -1 || age > 13) {
            return timeLimit;
        }
        if (age >= 9) {
            return timeLimit + Math.round(timeLimit * 0.2f);
        }

        return timeLimit + Math.round(timeLimit * 0.5f);
    }
}
