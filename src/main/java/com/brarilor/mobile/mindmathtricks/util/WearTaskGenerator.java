/*
 * Builds one arithmetic task from a Formula: the condition string defines named variables
 * (constants, random picks or sub-expressions), then the formula tokens are evaluated left to
 * right into result and, as text, into taskText. generateExampleFromFormula drives this,
 * regenerating until the result lies in the chosen slice of the formula's range limit and is
 * nonzero, or until 30 attempts pass. When the formula has diff offsets, results also gathers the
 * answer plus three candidates from distinct diff entries. All state lives in fields shared
 * between the methods, so each call overwrites the previous task and the getters read the latest
 * one.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.util.Log;

import app.common.ArithmeticOperation;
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

public class WearTaskGenerator {

    /**
     * Captures the text between the first pair of square brackets without being greedy; used for
     * both random[...] and sqrt[...] tokens.
     */
    private Pattern randomExtractor = Pattern.compile(SQUARE_BRAKETS);
    private Random random = new Random();
    private String taskText;
    private Integer result;
    private Map<String, Integer> vars;
    private List<Integer> results;

    private static final int NUMBER_OF_GENERATIONS_FOR_RANGE = 30;

    /**
     * The pipe is escaped because String.split takes a regex.
     */
    private static final String INTERNAL_DELIMITER = "\\|";
    private static final String RANDOM_SINGLE_DELIMITER = ";";
    private static final String RANDOM_RANDGE_DELIMITER = ":";
    private static final String VARIABLES_DELIMITER = "!";
    private static final String SQUARE_BRAKETS = "\\[(.*?)\\]";

    private static final String VARIABLE = "[a-z]";
    private static final String NUMBER = "\\d+";
    private static final String SPACE = " ";

    private static final String RANDOM_PREFIX = "random";

    private static final String SQRT = "sqrt";
    private static final String SQRT_SYMBOL = "√";
    /**
     * Splits a range limit into two slices and sizes the results list at four entries.
     */
    private static final int TOTAL_NUMBER_OF_TASKS = 2;

    public void generateExampleFromFormula(Formula currFormula, int range) {

        // Divide generation into different ranges
        int minRange = 0;
        int maxRange = Integer.MAX_VALUE;

        // With range -1 or no limit the bounds stay [0, MAX_VALUE], so negative results are still
        // rejected and retried.
        if (range != -1 && currFormula.getRangeLimit() != null) {
            minRange = currFormula.getRangeLimit()[0];
            maxRange = currFormula.getRangeLimit()[1];

            // Example: a limit of [10, 50] gives delta 20, so range 1 narrows the bounds to [30,
            // 50].
            int delta = Math.round((maxRange - minRange) / TOTAL_NUMBER_OF_TASKS);

            // Slices narrower than 10 are not used; the whole limit applies instead.
            if (delta >= 10) {
                minRange += range * delta;
                maxRange = minRange + delta;
            }
        }

        // generate formula until we satisfy correctness or our range
        boolean notResolved = true;
        String condition = currFormula.getCondition();
        String formula = currFormula.getFormula();
        int attempt = 0;
        do {
            // Variables are regenerated on every attempt and before the task itself, because
            // sub-expression variables run generateExample, which resets taskText and result.
            parseAndGenerateVariables(condition.split(VARIABLES_DELIMITER));

            if (formula.startsWith(SQRT)) {
                Matcher extractor = randomExtractor.matcher(formula);
                String varKey = "";
                if (extractor.find()) {
                    varKey = extractor.group(1);
                }
                // Rounded square root of the bracketed variable, for example 50 gives 7.07, which
                // rounds to 7.
                result = Math.round((float) Math.sqrt(vars.get(varKey)));
                taskText = SQRT_SYMBOL + String.valueOf(vars.get(varKey)) + " = ";
            } else {
                String[] exampleTokens = formula.split(INTERNAL_DELIMITER);
                generateExample(exampleTokens, true, currFormula.getDiff());
            }
            attempt++;
            // Stops once the result is inside the bounds and nonzero; after 30 attempts the last
            // task is kept and only logged.
            notResolved = (!isInside(minRange, maxRange) || result == 0) && attempt < NUMBER_OF_GENERATIONS_FOR_RANGE;
            if (attempt == NUMBER_OF_GENERATIONS_FOR_RANGE) {
                Log.e("wear>", "maximum number of range iterations " + attempt + " range is [" + minRange + ":" + maxRange + "]");
            }
        } while (notResolved);

    }

    private boolean isInside(int minRange, int maxRange) {
        return result >= minRange && result <= maxRange;
    }

    private void cleanup() {
        taskText = "";
        result = 0;
    }

    /**
     * Evaluates strictly left to right with no precedence, folding each operator into the running
     * value; binding controls whether the values and operators are appended to taskText.
     */
    private void generateExample(String[] tokens, boolean binding, int[] diff) {
        cleanup();
        int argN = 0; // number of argument if we process sub expression
        int startEx = 0; //start of the sub-expression
        ArithmeticOperation operator = null;
        Set<Integer> diffIndexInUse = null;
        for (String token : tokens) {
            // A single lowercase letter, a digit run or a random token is an argument; any other
            // token is taken as an operator.
            if (token.matches(VARIABLE) || token.matches(NUMBER) || token.startsWith(RANDOM_PREFIX)) {
                argN++;
                if (argN == 1) {
                    if (token.matches(NUMBER)) {
                        startEx = Integer.parseInt(token);
                    } else if (token.startsWith(RANDOM_PREFIX)) {
                        startEx = generateRandom(token);
                    } else {
                        startEx = vars.get(token);
                    }
                    if (binding) {
                        taskText += startEx + SPACE;
                    }
                } else if (argN == 2 && operator != null) {
                    int arg2 = 0;
                    if (token.matches(NUMBER)) {
                        arg2 = Integer.parseInt(token);
                    } else if (token.startsWith(RANDOM_PREFIX)) {
                        arg2 = generateRandom(token);
                    } else {
                        arg2 = vars.get(token);
                    }
                    result = operator.apply(startEx, arg2);
                    if (binding) {
                        taskText += arg2 + SPACE;
                    }
                    startEx = result;
                    argN = 1;
                    // the intermediate result becomes the first argument of the next operator
                }
            } else {
                operator = ArithmeticOperation.fromSymbol(token, random);
                if (binding) {
                    taskText += operator + SPACE;
                }
            }
        }
        // Builds the answer choices: the true result first, then three values offset by diff
        // entries.
        if (diff != null) {
            results = new ArrayList<>(TOTAL_NUMBER_OF_TASKS * 2);
            results.add(result);
            diffIndexInUse = new HashSet<>();
            for (int i = 0; i < TOTAL_NUMBER_OF_TASKS * 2 - 1; i++) {
                int num = 0;
                while (true) {
                    // Draws indexes until it finds an unused one, so no diff entry is used twice
                    // in one task.
                    num = random.nextInt(diff.length);
                    if (!diffIndexInUse.contains(num)) {
                        diffIndexInUse.add(num);
                        // only add if result stays positive or every diff has already been tried
                        if ((result + diff[num] > 0) || (diffIndexInUse.size() >= diff.length)) {
                            results.add(result + diff[num]);
                            break;
                        }

                    }
                }
            }
        }
    }

    private void parseAndGenerateVariables(String[] varStrings) {
        vars = new HashMap<>(varStrings.length);
        for (int i = 0; i < varStrings.length; i++) {
            // Each entry has the form name=value; entries are filled in order, so later ones can
            // refer to earlier names.
            int val = generateVariableValue(varStrings[i].split("=")[1]);
            vars.put(varStrings[i].split("=")[0], val);
        }
    }

    /**
     * Values containing a pipe are evaluated as expressions without text; others are random tokens
     * or plain integers.
     */
    private int generateVariableValue(String value) {
        if (value.contains("|")) {
            // value is an expression itself
            String[] tokens = value.split(INTERNAL_DELIMITER);
            generateExample(tokens, false, null);
            return result;
        } else {
            if (value.startsWith(RANDOM_PREFIX)) {
                return generateRandom(value);
            } else {
                return Integer.parseInt(value);
            }
        }
    }

    /**
     * For example, random[3:7] gives 3 to 7 inclusive and random[2;5;9] picks one of the three; a
     * bound or choice may be a variable letter.
     */
    private int generateRandom(String value) {
        // extract random expression in square brackets
        Matcher extractor = randomExtractor.matcher(value);
        // Stays -1 when the token has no brackets.
        int rand = -1;
        if (extractor.find()) {
            String randomExpressions = extractor.group(1);
            if (randomExpressions.contains(RANDOM_RANDGE_DELIMITER)) {
                // extract boundaries
                int min = parseValue(randomExpressions.split(RANDOM_RANDGE_DELIMITER)[0].trim());
                int max = parseValue(randomExpressions.split(RANDOM_RANDGE_DELIMITER)[1].trim());
                rand = random.nextInt(max - min + 1) + min;
            } else {
                String[] numericConstants = randomExpressions.split(RANDOM_SINGLE_DELIMITER);
                rand = parseValue(numericConstants[random.nextInt(numericConstants.length)]);
            }
        }
        return rand;
    }

    /**
     * A single lowercase letter is looked up in vars, so it must already be defined.
     */
    private int parseValue(String value) {
        if (value.matches(VARIABLE)) {
            return vars.get(value);
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Compares decimal lengths, for example 42 against a result of 17 is true; a minus sign counts
     * as a character.
     */
    public boolean matchRightAnswerLength(int answer) {
        return Integer.toString(answer).length() == Integer.toString(result).length();
    }

    public boolean validAnswer(int answer) {
        return answer == result;
    }

    public String getTaskText() {
        return taskText;
    }

    /**
     * Returns the answer itself.
     */
    public Integer getResultHash() {
        return result;
    }

    /**
     * Null until a formula with diff is generated, and left unchanged by tasks whose formula has
     * no diff.
     */
    public List<Integer> getResults() {
        return results;
    }
}
