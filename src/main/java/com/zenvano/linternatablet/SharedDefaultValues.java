/*
 * Holds one shared constant: the default background color as a hex RGB string.
 */
package com.zenvano.linternatablet;

public class SharedDefaultValues {
    public final static String DEFAULT_BACKGROUND_COLOR = "#191F2F";
}
