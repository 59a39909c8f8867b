/*
 * Turns a marked-up string of names into a pipe-separated list by dropping italic spans and
 * numbered markers and replacing separators with "|".
 */
package com.brarilor.mobile.mindmathtricks.util;

public class EParser {
    public static void main(String[] args) {
    }

    public static String getNames(String manufacturers) {
        // Markers like "(i)" are removed before " (" becomes "|"; for example "A (B), C" becomes
        // "A|B|C".
        return manufacturers.replaceAll("<i>(.*?)</i>", "")
                .replace("<br />", "|")
                .replace("<[^>]*>", "")
                .replace("(i)", "")
                .replace("(ii)", "")
                .replace("(iii)", "")
                .replace(" (", "|")
                .replace(", ", "|")
                .replace("<br>", "").replace(")", "");
    }
}
