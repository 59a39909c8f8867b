/*
 * Maps the three wear screens to fixed integer ids, which double as their fragment tags; getItem
 * looks a screen up by id and returns null for unknown ids.
 */
package com.brarilor.mobile.mindmathtricks.util;

public enum WearFragmentID {

    START(0),
    TASK(1),
    FINISH(2);

    private int id;

    private WearFragmentID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFragmentTag() {
        return Integer.toString(id);
    }

    public static WearFragmentID getItem(int itemId) {
        return START.getId() == itemId ? START : TASK.getId() == itemId ? TASK : FINISH.getId() == itemId ? FINISH : null;
    }
}
