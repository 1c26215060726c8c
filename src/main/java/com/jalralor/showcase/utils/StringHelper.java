/*
 * Returns the text after the last dot: schedule.docx gives docx, and a dotless name comes back
 * whole.
 */
package com.jalralor.showcase.utils;

public class StringHelper {

    public static String getExtension(String text) {
        return text.substring(text.lastIndexOf('.') + 1);
    }
}
