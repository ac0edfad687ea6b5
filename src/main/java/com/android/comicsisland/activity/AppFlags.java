/*
 * Holds one constant flag, set to true, that other code can read.
 */
package com.android.comicsisland.activity;

public final class AppFlags {
    public static final boolean enabled = true;
}
