/*
 * Checks ArithmeticOperation's symbol lookup and percent test, the integer and double result of
 * each operation, and the sign each one shows. The sign helper fixes the sign that a percent
 * addition takes, so both its result and its symbol can be asserted.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The operations the task generator reads from a formula's symbols, and what each gives and shows. */
public class ArithmeticOperationTest {

    /**
     * Returns a Random whose nextBoolean always gives the passed value. As the second test shows,
     * true makes a percent addition add and false makes it subtract.
     */
    private static Random sign(boolean positive) {
        return new Random() {
            @Override
            public boolean nextBoolean() {
                return positive;
            }
        };
    }

    @Test
    public void symbolsGiveTheirOperations() {
        Random random = sign(true);
        assertEquals(ArithmeticOperation.ADDITION, ArithmeticOperation.fromSymbol("+", random));
        assertEquals(ArithmeticOperation.SUBTRACTION, ArithmeticOperation.fromSymbol("-", random));
        assertEquals(ArithmeticOperation.MULTIPLICATION, ArithmeticOperation.fromSymbol("*", random));
        assertEquals(ArithmeticOperation.DIVISION, ArithmeticOperation.fromSymbol("/", random));
        assertEquals(ArithmeticOperation.PERCENT_MULTIPLICATION, ArithmeticOperation.fromSymbol("*%", random));
        assertEquals(ArithmeticOperation.PERCENT_ADDITION, ArithmeticOperation.fromSymbol("+%", random));
        // A symbol outside the six listed gives null rather than throwing.
        assertNull(ArithmeticOperation.fromSymbol("x", random));
        assertTrue(ArithmeticOperation.isPercent(ArithmeticOperation.PERCENT_ADDITION));
        assertFalse(ArithmeticOperation.isPercent(ArithmeticOperation.MULTIPLICATION));
    }

    @Test
    public void operationsComputeAndShowTheirSign() {
        assertEquals(59, ArithmeticOperation.ADDITION.apply(42, 17));
        assertEquals(25, ArithmeticOperation.SUBTRACTION.apply(42, 17));
        assertEquals(714, ArithmeticOperation.MULTIPLICATION.apply(42, 17));
        assertEquals(6, ArithmeticOperation.DIVISION.apply(42, 7));
        // The delta of 0 requires 5 ÷ 2 to be exactly 2.5 in the double form.
        assertEquals(2.5, ArithmeticOperation.DIVISION.applyToDouble(5, 2), 0);
        // 25% of 60 is 60 × 25 / 100 = 15.
        assertEquals(15, ArithmeticOperation.PERCENT_MULTIPLICATION.apply(60, 25));
        assertEquals("×", ArithmeticOperation.MULTIPLICATION.toString());
        assertEquals("−", ArithmeticOperation.SUBTRACTION.toString());

        ArithmeticOperation percent = ArithmeticOperation.fromSymbol("+%", sign(false));
        // With the negative sign, 60 less 25% of it is 60 − 15 = 45, in both the int and the
        // double form.
        assertEquals(45, percent.apply(60, 25));
        assertEquals(45.0, percent.applyToDouble(60, 25), 0);
        // The percent form shows the ASCII hyphen, not the minus sign that SUBTRACTION shows.
        assertEquals("-", percent.toString());
        percent = ArithmeticOperation.fromSymbol("+%", sign(true));
        assertEquals(75, percent.apply(60, 25));
        assertEquals("+", percent.toString());
    }
}
