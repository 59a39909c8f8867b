// Stand-in for MPAndroidChart's Description (MPAndroidChart 3.1, not served here): the text a chart can show in
// a corner. The callers set none.
package com.github.mikephil.charting.components;

/**
 * There is no text to set in this stub, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
