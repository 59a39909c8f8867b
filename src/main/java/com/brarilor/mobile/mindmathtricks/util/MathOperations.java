/*
 * Lists four arithmetic operations, each with an id from 0 to 3 that matches its declaration
 * order.
 */
package com.brarilor.mobile.mindmathtricks.util;

public enum MathOperations {
    ADD(0), SUBSTRUCT(1), MULTIPLY(2), DIVIDE(3);

    private int id;

    MathOperations(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
