/*
 * Runs TaskGenerator over every formula in the shipped database under Robolectric and parses the
 * task text it shows, checking the stored answer against an exact BigDecimal result. One generator
 * instance is reused across draws, so each check reads only the values of the latest generate
 * call. Further tests cover range bands, decimal mode, remainder-free division and the four answer
 * choices.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.storage.Formats;
import app.storage.MindMathDatabase;
import app.training.Formula;

import com.brarilor.mobile.mindmathtricks.TestApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tasks made from the formulas shipped in the database: right answers, range bands, decimals, roots, choices. */
@RunWith(RobolectricTestRunner.class)
public class TaskGeneratorTest {

    /**
     * Matches a whole task such as "42 × 17 = " or "60 + 25% = ": two numbers, a one-character
     * operator, an optional percent sign and the trailing " = ".
     */
    private static final Pattern TASK = Pattern.compile("([\\d.]+) (\\S) ([\\d.]+)(%?) = ");
    /**
     * Matches a square-root task such as "√144 = " and captures the radicand.
     */
    private static final Pattern ROOT = Pattern.compile("\u221A(\\d+) = ");

    private final TaskGenerator generator = new TaskGenerator();
    private MindMathDatabase database;
    private final List<Formula> formulas = new ArrayList<>();

    @Before
    public void openShippedFormulas() {
        database = TestApp.shippedDatabase();
        // Contents whose formula list is null are skipped. At least 30 formulas must remain so
        // that the loops below cover a real spread.
        for (Integer id : database.getAllContents().keySet()) {
            List<Formula> trick = database.getFormulas(id);
            if (trick != null) {
                formulas.addAll(trick);
            }
        }
        assertTrue(formulas.size() >= 30);
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void everyShippedFormulaGivesTheRightAnswerAsShown() {
        for (Formula formula : formulas) {
            for (int i = 0; i < 20; i++) {
                // Uses example index -1, unlike the 0 to 9 of the band test, and whole numbers
                // only.
                generator.generate(formula, -1, false);
                String where = formula.getContentId() + "/" + formula.getLevel() + ": " + generator.getTaskText();
                int result = generator.getResult();
                // where puts the content id, level and task text into every failure message.
                assertTrue(where, result != 0 && !generator.hasRemainderFlag());
                Matcher root = ROOT.matcher(generator.getTaskText());
                if (formula.getFormula().startsWith("sqrt")) {
                    assertTrue(where, root.matches());
                    // The shown radicand must be the square of the result; for example, √144 goes
                    // with a result of 12.
                    assertEquals(where, Integer.parseInt(root.group(1)), result * result);
                } else {
                    Matcher task = TASK.matcher(generator.getTaskText());
                    assertTrue(where, task.matches());
                    int a = Integer.parseInt(task.group(1));
                    int b = Integer.parseInt(task.group(3));
                    // The numbers shown must be the generator's values 1 and 2.
                    assertEquals(where, a, generator.getIntValue(1).intValue());
                    assertEquals(where, b, generator.getIntValue(2).intValue());
                    if (task.group(4).isEmpty()) {
                        // intValueExact throws on a fractional or oversized value, so a division
                        // that leaves a remainder fails here.
                        assertEquals(where, exact(new BigDecimal(a), task.group(2), new BigDecimal(b)).intValueExact(), result);
                    } else {
                        // a percentage of a whole number: the answer is whole, not cut off
                        assertEquals(where, 0, a * b % 100);
                        // For 60 + 25%, 60 × 25 = 1500 divides evenly by 100, the percentage is 15
                        // and the expected answer is 75.
                        int percent = a * b / 100;
                        // × gives the percentage itself, + adds it, and any other operator
                        // subtracts it.
                        int expected = "\u00D7".equals(task.group(2)) ? percent : "+".equals(task.group(2)) ? a + percent : a - percent;
                        assertEquals(where, expected, result);
                    }
                }
                // Index 0 is compared with the result and index 2 with the second operand. An
                // answer that is one off must be rejected.
                assertTrue(where, generator.matchesAnswer(result, 0));
                assertFalse(where, generator.matchesAnswer(result + 1, 0));
                assertTrue(where, generator.matchesAnswer(generator.getIntValue(2), 2));
                if (formula.getRangeLimit() != null) {
                    // The range limit is inclusive at both ends.
                    assertTrue(where, result >= formula.getRangeLimit()[0] && result <= formula.getRangeLimit()[1]);
                }
            }
        }
    }

    @Test
    public void theNumberOfTheExamplePicksABandOfTheRangeLimit() {
        int tasks = 0;
        int inBand = 0;
        for (Formula formula : formulas) {
            int[] limit = formula.getRangeLimit();
            if (limit == null) {
                continue;
            }
            // The band is a tenth of the range, rounded down. For example, a limit of [10, 109]
            // gives a band of 9, so example 3 aims at 37 to 46.
            int band = (limit[1] - limit[0]) / 10;
            for (int example = 0; example < 10; example++) {
                generator.generate(formula, example, false);
                int result = generator.getResult();
                assertTrue(result >= limit[0] && result <= limit[1]);
                tasks++;
                if (result >= limit[0] + example * band && result <= limit[0] + (example + 1) * band) {
                    inBand++;
                }
            }
        }
        // a band holds about a tenth of the results, and the generator gives up after 30 draws
        assertTrue(tasks >= 30);
        // Integer division: 40 tasks need at least 30 of them in their bands.
        assertTrue(inBand + " of " + tasks, inBand >= tasks * 3 / 4);
    }

    @Test
    public void decimalModeGivesExactTwoPlaceAnswersWhereTheFormulaAllowsThem() {
        // The task text uses the locale's decimal separator; replacing it with a dot lets
        // BigDecimal and Double parse it.
        char separator = Formats.decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
        for (Formula formula : formulas) {
            for (int i = 0; i < 10; i++) {
                generator.generate(formula, -1, true);
                String text = generator.getTaskText().replace(separator, '.');
                String where = formula.getContentId() + "/" + formula.getLevel() + ": " + text;
                // no decimals for roots and percentages
                assertEquals(where, !formula.getFormula().contains("sqrt") && !formula.getFormula().contains("%"),
                        generator.isDecimalMode());
                if (!generator.isDecimalMode()) {
                    // Whole-number mode must show no separator at all.
                    assertFalse(where, text.contains("."));
                    continue;
                }
                Matcher task = TASK.matcher(text);
                assertTrue(where, task.matches());
                BigDecimal answer = exact(new BigDecimal(task.group(1)), task.group(2), new BigDecimal(task.group(3)));
                // At most two decimal places once trailing zeros are dropped, so 1.50 counts as
                // 1.5.
                assertTrue(where, answer.stripTrailingZeros().scale() <= 2);
                assertEquals(where, answer.doubleValue(), generator.getValue(0), 0);
                assertEquals(where, Double.parseDouble(task.group(1)), generator.getValue(1), 0);
                assertTrue(where, generator.matchesAnswer(answer.doubleValue(), 0));
                // A value 0.01 away must already be rejected, so matching is finer than one
                // hundredth.
                assertFalse(where, generator.matchesAnswer(answer.doubleValue() + 0.01, 0));
                // Index 2 again stands for the second operand, here in its decimal form.
                assertTrue(where, generator.matchesAnswer(Double.parseDouble(task.group(3)), 2));
            }
        }
    }

    @Test
    public void aDivisionIsDrawnAgainUntilItHasNoRemainder() {
        Formula formula = new Formula();
        // a is drawn from 10 to 99, and the generator must keep drawing until b divides it.
        formula.setCondition("a=random[10:99]!b=random[2:3]");
        formula.setFormula("a|/|b");
        for (int i = 0; i < 20; i++) {
            generator.generate(formula, -1, false);
            assertFalse(generator.hasRemainderFlag());
            assertEquals(generator.getIntValue(1) % generator.getIntValue(2), 0);
            // For example, 51 / 3 must give 17.
            assertEquals(generator.getIntValue(1) / generator.getIntValue(2), generator.getResult());
        }
    }

    @Test
    public void theFourChoicesDifferAndHoldTheAnswer() {
        for (Formula formula : formulas) {
            for (boolean decimal : new boolean[]{false, true}) {
                for (int focus = 0; focus <= 2; focus++) {
                    for (int i = 0; i < 10; i++) {
                        generator.generate(formula, -1, decimal);
                        // The choices are built for the value at index focus, which must be among
                        // them.
                        double[] choices = generator.getChoices(focus);
                        String where = formula.getContentId() + "/" + formula.getLevel() + " focus " + focus + ": "
                                + generator.getTaskText() + " " + Arrays.toString(choices);
                        Set<Double> distinct = new HashSet<>();
                        for (double choice : choices) {
                            distinct.add(choice);
                        }
                        // A HashSet of Double drops duplicates, so any repeated choice makes the
                        // size fall below 4.
                        assertEquals(where, 4, distinct.size());
                        assertTrue(where, distinct.contains(generator.getValue(focus)));
                    }
                }
            }
        }
    }

    /** The exact result of a shown operation; a division that does not end throws. */
    private static BigDecimal exact(BigDecimal a, String operator, BigDecimal b) {
        // The cases are the symbols shown in the task text: plus, the minus sign, the
        // multiplication sign and the division sign.
        switch (operator) {
            case "+":
                return a.add(b);
            case "\u2212":
                return a.subtract(b);
            case "\u00D7":
                return a.multiply(b);
            case "\u00F7":
                return a.divide(b);
            default:
                throw new AssertionError("operator " + operator);
        }
    }
}
