package com.parse;

/**
 * Robolectric makes a new application for each test in the same class loader, so Parse's static state
 * must be cleared before the next DordatixApplication.onCreate initialises it again.
 */
public final class ParseReset {
    private ParseReset() {}

    public static void reset() {
        Parse.destroy();
    }
}
