/*
 * Defines binary operators, each with integer and double arithmetic, a parse symbol matched by
 * fromSymbol and a display symbol returned by toString. The two percent constants treat the second
 * operand as a percentage of the first. PERCENT_ADDITION also carries a sign flag that fromSymbol
 * randomizes. Because enum constants are single shared instances, that flag is state shared by
 * every caller.
 */
package app.common;

import java.util.Random;

public enum ArithmeticOperation {

    ADDITION("+", "+") {
        @Override
        public int apply(int a, int b) {
            return a + b;
        }

        @Override
        public double applyToDouble(double a, double b) {
            return a + b;
        }
    },
    SUBTRACTION("-", "−") {
        @Override
        public int apply(int a, int b) {
            return a - b;
        }

        @Override
        public double applyToDouble(double a, double b) {
            return a - b;
        }
    },
    MULTIPLICATION("*", "×") {
        @Override
        public int apply(int a, int b) {
            return a * b;
        }

        @Override
        public double applyToDouble(double a, double b) {
            return a * b;
        }
    },
    DIVISION("/", "÷") {
        @Override
        public int apply(int a, int b) {
            // Integer division truncates toward zero, so 7 / 2 gives 3, and a b of 0 throws
            // ArithmeticException; the double version yields infinity or NaN instead.
            return a / b;
        }

        @Override
        public double applyToDouble(double a, double b) {
            return a / b;
        }
    },
    PERCENT_MULTIPLICATION("*%", "×") {
        // Multiplying before dividing keeps precision: 250 × 12% is 3000 / 100 = 30, while
        // computing 12 / 100 first would give 0. The product can overflow for large int operands.
        @Override
        public int apply(int a, int b) {
            // a x b%
            return a * b / 100;
        }

        @Override
        public double applyToDouble(double a, double b) {
            return a * b / 100;
        }
    },
    PERCENT_ADDITION("+%", "+") {
        // With a = 80 and b = 15 the change is 1200 / 100 = 12, giving 92 when positive and 68
        // otherwise; the integer change truncates.
        @Override
        public int apply(int a, int b) {
            // a + b%
            if (isPositive()) {
                return a + b * a / 100;
            } else {
                return a - b * a / 100;
            }
        }

        @Override
        public double applyToDouble(double a, double b) {
            if (isPositive()) {
                return a + b * a / 100;
            } else {
                return a - b * a / 100;
            }
        }

        // Shows the current sign rather than the fixed display symbol.
        @Override
        public String toString() {
            return isPositive() ? "+" : "-";
        }

    };

    private boolean positive = true;

    private final String symbol;

    private final String displaySymbol;

    public boolean isPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public abstract int apply(int a, int b);

    public abstract double applyToDouble(double a, double b);

    @Override
    public String toString() {
        return displaySymbol;
    }

    private ArithmeticOperation(String symbol, String displaySymbol) {
        this.symbol = symbol;
        this.displaySymbol = displaySymbol;
    }

    public static boolean isPercent(ArithmeticOperation operation) {
        return PERCENT_MULTIPLICATION == operation || PERCENT_ADDITION == operation;
    }

    public static ArithmeticOperation fromSymbol(String symbol, Random random) {
        if (ADDITION.symbol.equals(symbol)) {
            return ADDITION;
        } else if (SUBTRACTION.symbol.equals(symbol)) {
            return SUBTRACTION;
        } else if (MULTIPLICATION.symbol.equals(symbol)) {
            return MULTIPLICATION;
        } else if (DIVISION.symbol.equals(symbol)) {
            return DIVISION;
        } else if (PERCENT_ADDITION.symbol.equals(symbol)) {
            // Each parse picks a new random sign on the shared constant, which also changes the
            // sign seen by any earlier holder of PERCENT_ADDITION.
            PERCENT_ADDITION.setPositive(random.nextBoolean());
            return PERCENT_ADDITION;
        } else if (PERCENT_MULTIPLICATION.symbol.equals(symbol)) {
            return PERCENT_MULTIPLICATION;
        }
        // Unknown and null symbols fall through to null.
        return null;
    }
}
