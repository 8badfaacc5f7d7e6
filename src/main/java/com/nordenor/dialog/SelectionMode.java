/*
 * Enumerates exactly two values, SINGLE and MULTIPLE, with no further data.
 */
package com.nordenor.dialog;

public enum SelectionMode {
    SINGLE,
    MULTIPLE
}
