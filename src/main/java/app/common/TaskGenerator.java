/*
 * Builds randomized arithmetic drill tasks from a Formula, then serves the task text,
 * multiple-choice options and answer checks for them. generate fills a variable map from the
 * formula's condition, where entries are split on '!' and each is 'name=value' with a number, a
 * random[...] spec or a '|'-separated chain as the value. It then evaluates the formula's tokens
 * or its sqrt[...] form, retrying until the result lies in the chosen band, is nonzero and leaves
 * no division remainder. Operands, operator, result and their decimal counterparts are shared
 * instance state, so every getter, choice builder and text method reads what the latest generate
 * left.
 */
package app.common;

import app.storage.Formats;
import app.training.Formula;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskGenerator {

    /**
     * Steps used for near-miss distractors: +1, -1, +2, +3; several branches use only the first
     * two (±1) via nextInt(2).
     */
    private static final int[] offsets = new int[]{1, -1, 2, 3};
    /**
     * Float literals widened to double, so each delta is only close to 0.1; round2 on the final
     * choices removes the extra digits.
     */
    private static final double[] deltas = new double[]{0.1f, -0.1f};
    /**
     * Candidate percentages offered when the hidden value of a percent task is the second operand.
     */
    private static final int[] percentValues = new int[]{5, 10, 15, 20, 25, 50};

    /**
     * Single-letter names from the condition mapped to their drawn values; rebuilt on every load,
     * and read by evaluate, resolveValue and the sqrt branch.
     */
    private Map<String, Integer> variables;
    private String expression;
    /**
     * Holds the sentinel -100500 after reset until a second operand is combined; the sentinel lies
     * outside every range generate uses, so an unfinished evaluation triggers a retry.
     */
    private int result;
    private int firstOperand;
    private int secondOperand;
    private ArithmeticOperation operator;
    /**
     * Set on every generate; it makes getText show the square-root form when an operand is hidden.
     */
    private boolean isSquareRoot;
    /**
     * Not cleared by reset; only a completed two-operand step or the next evaluate updates it, and
     * generate retries while it is true.
     */
    private boolean hasRemainder;

    private double decimalFirst;
    private double decimalSecond;
    private double decimalResult;
    private boolean decimalMode;

    /**
     * Non-greedy, so it captures the contents of the first [...] only; used both for random specs
     * and for the sqrt radicand name.
     */
    private Pattern bracketPattern = Pattern.compile("\\[(.*?)\\]");
    private Random random = new Random();


    /**
     * Adds two distractors: the lower branch gives value-offset, the other gives value+2*offset,
     * and both add value+offset. For example, value 47 with offset 10 yields 37 and 57, or 67 and
     * 57.
     */
    private void addIntCandidates(int value, List<Integer> result, boolean ltBrunch, int offset) {
        if (ltBrunch) {
            result.add(value - offset);
        } else {
            result.add(2 * offset + value);
        }
        result.add(value + offset);
    }

    /**
     * Adds a single distractor, below or above by offset, unlike the integer version which adds
     * two.
     */
    private void addDoubleCandidates(double value, List<Double> result, boolean ltBrunch, int offset) {
        if (ltBrunch) {
            result.add(value - offset);
        } else {
            result.add(value + offset);
        }
    }

    /**
     * Leaves variables, hasRemainder and the decimal fields untouched; callers that rely on those
     * must set them themselves.
     */
    private void reset() {
        expression = "";
        result = -100500;
        firstOperand = 0;
        secondOperand = 0;
        operator = null;
    }

    /**
     * Turns the integer operands into two-decimal values and recomputes the result. It needs
     * operator and both operands already set by evaluate.
     */
    private void computeDecimals() {
        // Only one factor gets a fraction, so the product stays within a few decimal places before
        // rounding.
        if (ArithmeticOperation.MULTIPLICATION == operator) {
            if (random.nextBoolean()) {
                decimalFirst = (double) firstOperand + randomFraction(-1);
                decimalSecond = (double) secondOperand;
            } else {
                decimalFirst = (double) firstOperand;
                decimalSecond = (double) secondOperand + randomFraction(-1);
            }
        } else if (ArithmeticOperation.DIVISION == operator) {
            // The fraction's hundredths are a multiple of the divisor, keeping the quotient at two
            // decimals; for example, divisor 4 with fraction 0.36 gives 12.36 / 4 = 3.09.
            decimalFirst = (double) firstOperand + randomFraction(secondOperand);
            decimalSecond = (double) secondOperand;
        } else {
            decimalFirst = (double) firstOperand + randomFraction(-1);
            decimalSecond = (double) secondOperand + randomFraction(-1);
        }
        decimalFirst = round2(decimalFirst);
        decimalSecond = round2(decimalSecond);
        decimalResult = operator.applyToDouble(decimalFirst, decimalSecond);
        decimalResult = round2(decimalResult);
        // A percent operator is written as '%%' so that later formatting prints a single '%', and
        // '%s' marks where the answer goes.
        expression = Formats.decimalFormat.format(decimalFirst) +
                " " + operator + " " +
                Formats.decimalFormat.format(decimalSecond) +
                (ArithmeticOperation.isPercent(operator) ? "%% " : " ") +
                "= %s";

    }


    // evaluates tokens split by '|': operands and operators
    private void evaluate(String[] term, boolean parseResult, boolean decimalMode) {
        reset();
        int operandNumber = 0;
        for (String it : term) {
            // String.matches needs the whole token to match, so "[a-z]" accepts exactly one
            // letter.
            if (it.matches("[a-z]") || it.matches("\\d+") || it.startsWith("random")) {
                if (++operandNumber == 1) {
                    if (it.matches("\\d+")) {
                        firstOperand = Integer.parseInt(it);
                    } else if (it.startsWith("random")) {
                        firstOperand = parseRandom(it);
                    } else {
                        firstOperand = variables.get(it);
                    }
                } else if (operandNumber == 2 && operator != null) {
                    if (it.matches("\\d+")) {
                        secondOperand = Integer.parseInt(it);
                    } else if (it.startsWith("random")) {
                        secondOperand = parseRandom(it);
                    } else {
                        secondOperand = variables.get(it);
                    }
                    int val = operator.apply(firstOperand, secondOperand);
                    result = val;
                    if (ArithmeticOperation.DIVISION == operator) {
                        hasRemainder = (firstOperand % secondOperand != 0);
                    } else {
                        hasRemainder = false;
                    }
                    // Chained mode carries the partial result forward as the new first operand and
                    // restarts the count, so the next operand combines with it.
                    if (!parseResult) {
                        firstOperand = val;
                        operandNumber = 1;
                    }
                }
            } else { // operator
                operator = ArithmeticOperation.fromSymbol(it, random);
            }
        }

        if (parseResult) {
            expression = firstOperand + " " + operator + " " +
                    secondOperand + (ArithmeticOperation.isPercent(operator) ? "%% " : " ") +
                    "= %s";
            // Reads the field set at the start of generate, not the method's own decimalMode
            // argument.
            if (this.decimalMode) {
                computeDecimals();
            }
        }
    }


    // random[a:b], random[a:b | x;y] (x, y excluded) or random[x;y;z]
    private int parseRandom(String value) {
        Matcher matcher = bracketPattern.matcher(value);
        if (matcher.find()) {
            String group = matcher.group(1);
            // Both '|' and ':' must be present for the exclusion form; other groups fall to the
            // range or list branch.
            if (group.contains("|") && group.contains(":")) { // RANGE | EXCLUDED
                String range = group.split("\\|")[0].trim();
                String[] exclude = group.split("\\|")[1].trim().split(";");
                Set<Integer> excludedSet = new HashSet<>(exclude.length);
                for (String it : exclude) {
                    excludedSet.add(Integer.parseInt(it));
                }
                return randomInRange(range, excludedSet);
            } else if (group.contains(":")) { // RANGE
                return randomInRange(group, null);
            } else { // list of values
                String[] values = group.split(";");
                // List items go through resolveValue, so an item may be a variable loaded earlier
                // or a literal number.
                return resolveValue(values[random.nextInt(values.length)]);
            }
        }
        return -1;
    }

    /**
     * With -1 it returns any hundredth from 0.00 to 0.99. Otherwise it makes up to 20 draws for a
     * hundredths count divisible by i, falling back to 0.0; with i = 7, 0.35 is accepted and 0.36
     * rejected.
     */
    private double randomFraction(int i) {
        if (i == -1) {
            return ((double) random.nextInt(100)) / 100f;
        } else {
            int iter = 0;
            do {
                ++iter;
                int fraction = random.nextInt(100);
                if (fraction % i == 0) {
                    return (float) fraction / 100f;
                }
            } while (iter < 20);
            return 0.0;
        }

    }

    // a:b
    private int randomInRange(String range, Set<Integer> exclude) {
        String[] parts = range.split(":");
        int iter = 0;
        final int min = resolveValue(parts[0].trim());
        int max = resolveValue(range.split(":")[1].trim());
        if (exclude == null) {
            return random.nextInt(max - min + 1) + min;
        } else {
            int pick;
            // Exclusion gets at most 10 draws, after which an excluded value can still be
            // returned.
            do {
                pick = random.nextInt(max - min + 1) + min;
                ++iter;
            } while (exclude.contains(pick) && iter < 10);
            return pick;
        }
    }

    /**
     * Resolves the value side of a condition entry. A chained value runs evaluate, which resets
     * and overwrites operands and operator, so this must happen before the formula itself is
     * evaluated.
     */
    private int parseValue(String str) {
        if (str.startsWith("random")) {
            return parseRandom(str);
        } else if (str.contains("|")) {
            evaluate(str.split("\\|"), false, false);
            return result;
        } else {
            return Integer.parseInt(str);
        }
    }

    /**
     * Values below 10, including negatives, come back unchanged; 47 gives 7.
     */
    private int lastDigit(int value) {
        return (value >= 10) ? value % 10 : value;
    }

    private boolean inResultRange(int min, int max) {
        return (result >= min && result <= max);
    }

    /**
     * Entries load in order, so a later entry such as b=a|op|3 can use a variable drawn earlier;
     * the map is rebuilt on each call, which is why every retry in generate redraws values.
     */
    private void loadVariables(String[] termsArray) {
        variables = new HashMap<>(termsArray.length);
        for (String it : termsArray) {
            int value = parseValue(it.split("=")[1]);
            variables.put(it.split("=")[0], value);
        }
    }

    /**
     * A letter must already be in the map, because a missing key yields null and unboxing it
     * throws.
     */
    private int resolveValue(String token) {
        if (token.matches("[a-z]")) {
            return variables.get(token);
        } else { // digit
            return Integer.parseInt(token);
        }
    }

    /**
     * Rounds half up to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
     */
    private double round2(double d) {
        return (double) (Math.round(d * 100)) / 100;
    }

    public void setDecimalResult(double desiredResult) {
        this.decimalResult = desiredResult;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * The task as it is shown while it is answered: the expression without the answer's placeholder.
     */
    public String getTaskText() {
        // Also collapses the doubled percent sign: "20 + 15%% = %s" becomes "20 + 15% = ".
        return expression.replace("%s", "").replace("%%", "%");
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Operand 1 or 2 selects that operand, and any other value selects the result. Integer mode
     * truncates the input (6.9 matches 6), while decimal mode needs exact equality with the stored
     * rounded value.
     */
    public boolean matchesAnswer(double value, int operand) {
        if (operand == 1) {
            return decimalMode ? value == decimalFirst : (int) value == firstOperand;
        } else if (operand == 2) {
            return decimalMode ? value == decimalSecond : (int) value == secondOperand;
        } else {
            return decimalMode ? value == decimalResult : (int) value == result;
        }
    }

    public void generate(Formula formula, int range, boolean decimalMode) {
        this.decimalMode = formula.isDecimalModeSupported() && decimalMode;

        int minResult;
        int maxResult;
        // A non-negative range picks a sub-band of the formula's limit. If the limit is [0,1000]
        // and the division gives 100, range 3 narrows it to [300,400]; bands narrower than 10 keep
        // the whole limit.
        if (range != -1 && formula.getRangeLimit() != null) {
            minResult = formula.getRangeLimit()[0];
            maxResult = formula.getRangeLimit()[1];
            int sub_range = Math.round((maxResult - minResult) / TimeFormatter.totalNumberOfTasks);
            if (sub_range >= 10) {
                minResult += (range * sub_range);
                maxResult = minResult + sub_range;
            }
        } else {
            // Without a limit only non-negative results are accepted, so a negative result still
            // forces a retry.
            minResult = 0;
            maxResult = Integer.MAX_VALUE;
        }

        String condition = formula.getCondition();
        String termsStr = formula.getFormula();
        int iterations = 0;
        do {
            // Reloading the variables on every pass is what redraws the random values for each
            // attempt.
            loadVariables(condition.split("!"));
                if (termsStr.startsWith("sqrt")) {
                    String sqr = "";
                    Matcher matcher = bracketPattern.matcher(termsStr);
                    if (matcher.find()) {
                        sqr = matcher.group(1);
                    }
                    // The root is rounded to the nearest integer, so a radicand of 50 gives 7.
                    // Both operands hold the radicand so that operand-focused lookups return it.
                    result = (int) Math.round(Math.sqrt(variables.get(sqr)));
                    firstOperand = variables.get(sqr);
                    secondOperand = variables.get(sqr);
                    expression = '\u221A' + String.valueOf(variables.get(sqr)) + " = %s";
                    isSquareRoot = true;
                } else {
                    isSquareRoot = false;
                    evaluate(termsStr.split("\\|"), true, decimalMode);
                }
            ++iterations;
            if (iterations == 30)
                System.out.println("TaskGenerator: maximum number of range iterations " + iterations +
                        " range is [" + minResult + ":" + maxResult + "]");
        } while ((!inResultRange(minResult, maxResult) || result == 0 || hasRemainder)
                && iterations < 30);

        if (iterations == 30)
            System.out.println("TaskGenerator: number of iterations was = " + iterations +
                    " range is [" + minResult + ":" + maxResult + "]");
    }

    /**
     * Copies the integer choices into a four-slot array, with slot 0 holding the correct answer.
     */
    public double[] getChoices(int choices_focus) {
        if (decimalMode) {
            return getDecimalChoices(choices_focus);
        } else {
            List<Integer> backers = getIntChoices(choices_focus);
            double[] choices = new double[4];
            for (int i = 0; i < backers.size(); ++i) {
                choices[i] = backers.get(i);
            }
            return choices;
        }
    }

    /**
     * Starts with the correct answer, then adds one structural distractor. Two more come from
     * adding +0.1 or -0.1 to randomly chosen earlier entries, which may include the answer itself.
     * An empty switch case would leave unused slots at 0.
     */
    public double[] getDecimalChoices(int choices_focus) {
        List<Double> backers = new ArrayList<>(4);
        double[] choices = new double[4];
        if (operator == null) {
            choices[0] = 0;
            choices[1] = 0;
            choices[2] = 0;
            choices[3] = 0;
            return choices;
        }

        double answer = this.getValue(choices_focus);
        backers.add(answer);
        boolean ltBrunch = random.nextBoolean();

        switch (operator) {
            case ADDITION: {
                // A units sum of 10 or more means a carry, as 8 + 7 = 15 for 38 + 27, and the
                // distractor is then shifted by 10.
                int last_digit_sum =
                        lastDigit(firstOperand) + lastDigit(secondOperand);
                if (answer < 30) {
                    backers.add(answer + offsets[random.nextInt(offsets.length)]);
                } else if (answer >= 30 && last_digit_sum >= 10) {
                    addDoubleCandidates(answer, backers, ltBrunch, 10);
                } else {
                    backers.add(answer + 10);
                }
                int size = backers.size();
                // size is fixed before both additions, so the ±0.1 entries derive only from the
                // answer or the structural distractor.
                backers.add(backers.get(random.nextInt(size)) + deltas[0]);
                backers.add(backers.get(random.nextInt(size)) + deltas[1]);
                break;
            }
            case SUBTRACTION: {
                // The sign of the units difference tells whether a borrow occurs; with no borrow,
                // the distractor is simply ten less.
                int last_digit_diff = lastDigit(firstOperand) - lastDigit(secondOperand);
                if (answer < 20) {
                    backers.add(answer + offsets[random.nextInt(2)]);
                } else if (answer >= 20 && last_digit_diff > 0) {
                    backers.add(answer - 10);
                } else {
                    addDoubleCandidates(answer, backers, ltBrunch, 10);
                }
                int size = backers.size();
                backers.add(backers.get(random.nextInt(size)) + deltas[0]);
                backers.add(backers.get(random.nextInt(size)) + deltas[1]);
                break;
            }
            case MULTIPLICATION: {
                // Focus 0 hides the result, and its distractors depend on operand sizes; other
                // focuses use the answer's magnitude.
                if (choices_focus == 0) {
                    if (firstOperand <= 10 && secondOperand <= 10) {
                        backers.add(answer + offsets[random.nextInt(2)]);
                    } else if ((lastDigit(firstOperand) == 5 && lastDigit(secondOperand) == 5) ||
                            (firstOperand == 25 || secondOperand == 25)) {
                        addDoubleCandidates(answer, backers, ltBrunch, 50);
                    } else {
                        addDoubleCandidates(answer, backers, ltBrunch, 10);
                    }
                } else {
                    if (answer < 30) {
                        backers.add(answer + offsets[random.nextInt(2)]);
                    } else if (answer >= 100) {
                        addDoubleCandidates(answer, backers, ltBrunch, 50);
                    } else {
                        addDoubleCandidates(answer, backers, ltBrunch, 10);
                    }
                }
                int size = backers.size();
                backers.add(backers.get(random.nextInt(size)) + deltas[0]);
                backers.add(backers.get(random.nextInt(size)) + deltas[1]);
                break;
            }
            case DIVISION: {
                if (answer > 40) {
                    addDoubleCandidates(answer, backers, ltBrunch, 10);
                } else {
                    backers.add(answer + offsets[random.nextInt(2)]);
                }
                int size = backers.size();
                backers.add(backers.get(random.nextInt(size)) + deltas[0]);
                backers.add(backers.get(random.nextInt(size)) + deltas[1]);
                break;
            }
        }

        for (int i = 0; i < backers.size(); ++i) {
            choices[i] = round2(backers.get(i));
        }
        return choices;
    }

    /**
     * Builds four integer options with the correct answer first. Only the percent branch with
     * focus 2 guarantees distinct values; other branches can repeat one.
     */
    public List<Integer> getIntChoices(int focus) {
        List<Integer> backers = new ArrayList<>(4);
        if (operator == null) {
            backers.add(0);
            backers.add(0);
            backers.add(0);
            backers.add(0);
            return backers;
        }
        int answer = (int) this.getValue(focus);
        backers.add(answer);
        boolean ltBrunch = random.nextBoolean();

        // Square-root tasks are recognized by the expression's leading root sign, not by
        // isSquareRoot.
        if (expression.startsWith("\u221A")) {
            if (answer < 20) {
                // For answer 7 this adds 8, 6 and 9.
                for (int i = 0; i < 3; ++i) {
                    backers.add(offsets[i] + answer);
                }
            } else if (answer > 200) {
                // For answer 250 this gives 150 and 350 (or 550 and 350), plus 550.
                addIntCandidates(answer, backers, ltBrunch, 100);
                backers.add(answer + 300);
            } else {
                addIntCandidates(answer, backers, ltBrunch, 10);
                backers.add(answer + 30);
            }
        } else {
            switch (operator) {
                case ADDITION: {
                    int last_digit_sum =
                            lastDigit(firstOperand) + lastDigit(secondOperand);
                    if (answer < 30) {
                        for (int i = 0; i < 3; ++i) {
                            backers.add(offsets[i] + answer);
                        }
                    } else if (answer >= 30 && last_digit_sum >= 10) {
                        addIntCandidates(answer, backers, ltBrunch, 10);
                        backers.add(backers.get(random.nextInt(backers.size())) +
                                offsets[random.nextInt(offsets.length)]);
                    } else {
                        backers.add(answer + 10);
                        for (int i = 1; i <= 2; ++i) {
                            backers.add(backers.get(random.nextInt(backers.size())) + offsets[i]);
                        }
                    }
                    break;
                }
                case SUBTRACTION: {
                    int last_digit_diff = lastDigit(firstOperand) - lastDigit(secondOperand);
                    if (answer < 20) {
                        for (int i = 0; i < 3; ++i) {
                            backers.add(offsets[i] + answer);
                        }
                    } else if (answer >= 20 && last_digit_diff > 0) {
                        backers.add(answer - 10);
                        backers.add(offsets[0] + answer);
                        backers.add(answer + offsets[1]);
                    } else {
                        addIntCandidates(answer, backers, ltBrunch, 10);
                        backers.add(answer + offsets[random.nextInt(offsets.length)]);
                    }
                    break;
                }
                case MULTIPLICATION: {
                    if (focus == 0) {
                        if (firstOperand <= 10 && secondOperand <= 10) {
                            // Neighbouring multiples: for 6 × 7 = 42 this adds 49, 35 and then 48.
                            // For 7 × 7, the third value is 49 + 14 = 63.
                            for (int i = 0; i < 2; ++i) {
                                backers.add(answer + secondOperand * offsets[i]);
                            }
                            if (firstOperand != secondOperand) {
                                backers.add(answer + firstOperand * offsets[0]);
                            } else {
                                backers.add(answer + secondOperand * offsets[2]);
                            }
                        } else if ((lastDigit(firstOperand) == 5 && lastDigit(secondOperand) == 5) ||
                                (firstOperand == 25 || secondOperand == 25)) {
                            addIntCandidates(answer, backers, ltBrunch, 50);
                            backers.add(answer + 150);
                        } else {
                            addIntCandidates(answer, backers, ltBrunch, 10);
                            if (firstOperand == secondOperand) {
                                backers.add(answer + 10 * 3);
                            } else {
                                // A random earlier entry minus secondOperand, keeping the
                                // distractor on that factor's multiples.
                                backers.add(backers.get(random.nextInt(backers.size())) + secondOperand * offsets[1]);
                            }
                        }
                    } else {
                        if (answer < 30) {
                            for (int i = 0; i < 2; ++i) {
                                backers.add(answer + offsets[i]);
                            }
                            if (ltBrunch) {
                                backers.add(answer + offsets[3]);
                            } else {
                                backers.add(answer + offsets[2]);
                            }
                        } else if (answer >= 100) {
                            addIntCandidates(answer, backers, ltBrunch, 50);
                            backers.add(answer + 150);
                        } else {
                            addIntCandidates(answer, backers, ltBrunch, 10);
                            backers.add(answer + 10 * 3);
                        }
                    }
                    break;
                }
                case DIVISION: {
                    if (answer > 40) {
                        addIntCandidates(answer, backers, ltBrunch, 10);
                        backers.add(answer + 10 * 3);
                    } else {
                        for (int i = 0; i < 2; ++i) {
                            backers.add(answer + offsets[i]);
                        }
                        if (ltBrunch) {
                            backers.add(answer + offsets[3]);
                        } else {
                            backers.add(answer + offsets[2]);
                        }
                    }
                    break;
                }
                case PERCENT_ADDITION:
                case PERCENT_MULTIPLICATION: {
                    if (focus == 2) {
                        // Draws from the six percentages until four distinct values are held. This
                        // always ends, since six values are available.
                        do {
                            Integer choice = percentValues[random.nextInt(6)];
                            if (!backers.contains(choice)) {
                                backers.add(choice);
                            }
                        } while (backers.size() < 4);
                    } else if (answer < 30) {
                        for (int i = 0; i < 3; ++i) {
                            backers.add(answer + offsets[i]);
                        }
                    } else {
                        addIntCandidates(answer, backers, ltBrunch, 10);
                        backers.add(answer + 10 * 3);
                    }
                    break;
                }
            }
        }
        return backers;
    }

    /**
     * Any focus other than 1 or 2 falls back to the result, in the same way as focus 0.
     */
    public double getValue(int focus) {
        if (focus == 0) {
            return decimalMode ? decimalResult : (double) result;
        } else if (focus == 1) {
            return decimalMode ? decimalFirst : (double) firstOperand;
        } else if (focus == 2) {
            return decimalMode ? decimalSecond : (double) secondOperand;
        } else {
            return decimalMode ? decimalResult : (double) result;
        }
    }

    /**
     * Always reads the integer fields, whatever the decimal mode.
     */
    public Integer getIntValue(int focus) {
        if (focus == 0) {
            return result;
        } else if (focus == 1) {
            return firstOperand;
        } else if (focus == 2) {
            return secondOperand;
        } else {
            return result;
        }
    }

    // focus 0: whole expression   focus 1: firstOperand hidden   focus 2: secondOperand hidden
    public String getText(int focus) {
        if (focus == 0) {
            return expression;
        } else if (focus == 1) { // operand replace
            if (isSquareRoot) {
                return '\u221A' + " %s = " + result;
            }

            return decimalMode ?
                "%s " + operator + " " + Formats.decimalFormat.format(decimalSecond) +
                (!ArithmeticOperation.isPercent(operator) ? " " : "%% ") +
                "= " + Formats.decimalFormat.format(decimalResult) :
                "%s " + operator + " " + secondOperand +
                (!ArithmeticOperation.isPercent(operator) ? " " : "%% ") + "= " + result;
        } else if (focus == 2) { // operand replace
            if (isSquareRoot) {
                return '\u221A' + " %s = " + result;
            }
            return decimalMode ?
                Formats.decimalFormat.format(decimalFirst) + " " + operator + " " + "%s" +
                    (!ArithmeticOperation.isPercent(operator) ? " " : "%% ") + "= " +
                    Formats.decimalFormat.format(decimalResult) :
                firstOperand + " " + operator + " " + "%s"
                    + (!ArithmeticOperation.isPercent(operator) ? " " : "%% ") + "= " + result;
        } else {
            return "";
        }
    }

    // '2 * 3 = %s' -> '2*3', '%s * 3 = 6' -> 'x*3=6'
    public String getDisplayText(int focus) {
        String ttsTerm = getText(focus);
        if (ttsTerm == null) return "";
        // Only the full expression ends with the answer placeholder; operand-focused texts get
        // their '%s' filled with "x" by String.format, which also turns '%%' into '%'.
        if (ttsTerm.endsWith("= %s")) {
            ttsTerm = ttsTerm.replace("= %s", "");
        } else {
            ttsTerm = String.format(ttsTerm, "x");
        }

        // Matches of the escape pattern become spaces, which the final step then deletes.
        if (TtsManager.getNeedsDecimalEscape() && TtsManager.decimalEscape != null) {
            ttsTerm = ttsTerm.replaceAll(TtsManager.decimalEscape, " ");
        }

        return ttsTerm.replace(" ", "");
    }

    public boolean isDecimalMode() {
        return this.decimalMode;
    }

    public boolean hasRemainderFlag() {
        return hasRemainder;
    }

    /**
     * Compares lengths only: true once the input is at least as long as the target's printed form,
     * so for a result of 144, any three characters pass.
     */
    public boolean fitsLength(String text, int focus) {
        if (decimalMode) {
            if (focus == 1) {
                return (text.length() >= Formats.decimalFormat.format(decimalFirst).length());
            } else if (focus == 2) {
                return (text.length() >= Formats.decimalFormat.format(decimalSecond).length());
            } else {
                return text.length() >= Formats.decimalFormat.format(decimalResult).length();
            }
        } else {
            if (focus == 1) {
                return text.length() >= Integer.toString(firstOperand).length();
            } else if (focus == 2) {
                return text.length() >= Integer.toString(secondOperand).length();
            } else {
                return text.length() >= Integer.toString(result).length();
            }
        }
    }

    /**
     * Does not recompute the decimal values; they stay as the last generate left them.
     */
    public void setDecimalMode(boolean decimalMode) {
        this.decimalMode = decimalMode;
    }
}
