package com.android.comicsisland.listener;

/**
 * Receives the pay hint (the recommended way to pay, and whether to show it) for a pay screen. The screens
 * take it under different names; the hint is delivered to each.
 */
public interface PayHintListener {

    default void onPayHint(String hint, boolean show) {
    }

    default void onPayHintChanged(String hint, boolean show) {
    }

    default void setRecommendTip(String hint, boolean show) {
    }
}
