/*
 * Records usage events by writing one log line per call under one tag. Every public method funnels
 * into record and passes its own name as the kind. The event id and an optional attribute map
 * follow, then the remaining values. The Context arguments are not used. A few methods with fixed
 * parameters, such as reportChapterTurn and reportTopicDetail, put those parameters into the
 * values. upload logs a batch of stored reading events, one line each.
 */
package com.android.comicsisland.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Usage events (screens shown, buttons, logins, orders, reading). Each is an event id with optional
 * attributes and values; they are written to the log, where the analytics service of the original build
 * would have received them.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    /**
     * Builds a line of kind, event, attributes and values. For example, report(ctx, "open", {a=1},
     * "x") logs "report open {a=1} [x]".
     */
    private static void record(String kind, String event, Map<String, String> attributes, Object... values) {
        // A null map prints as "{}". Arrays.toString prints a null values array as "null" and an
        // empty one as "[]".
        Log.i(TAG, kind + " " + event + " " + (attributes == null ? "{}" : attributes) + " " + Arrays.toString(values));
    }

    /**
     * Forms without attributes or values log "{}" and "[]".
     */
    public static void onEvent(Context context, String event) {
        record("onEvent", event, null);
    }

    public static void onEvent(Context context, String event, Map<String, String> attributes, String... values) {
        // The cast makes the String array itself the values array, one entry per value, rather
        // than one value holding an array. Each overload below does the same.
        record("onEvent", event, attributes, (Object[]) values);
    }

    public static void report(Context context, String event) {
        record("report", event, null);
    }

    public static void report(Context context, String event, Map<String, String> attributes, String... values) {
        record("report", event, attributes, (Object[]) values);
    }

    public static void reportAdClick(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportAdClick", event, attributes, (Object[]) values);
    }

    public static void reportBookEvent(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportBookEvent", event, attributes, (Object[]) values);
    }

    public static void reportButtonClick(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportButtonClick", event, attributes, (Object[]) values);
    }

    public static void reportClick(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportClick", event, attributes, (Object[]) values);
    }

    public static void reportCodeSent(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportCodeSent", event, attributes, (Object[]) values);
    }

    public static void reportCollect(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportCollect", event, attributes, (Object[]) values);
    }

    public static void reportEvent(Context context, String event) {
        record("reportEvent", event, null);
    }

    public static void reportEvent(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportEvent", event, attributes, (Object[]) values);
    }

    /**
     * A single value goes in as a one-element values array, so it logs as "[value]".
     */
    public static void reportEvent(Context context, String event, String value) {
        record("reportEvent", event, null, value);
    }

    public static void reportEventWithValue(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportEventWithValue", event, attributes, (Object[]) values);
    }

    public static void reportLoginClick(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportLoginClick", event, attributes, (Object[]) values);
    }

    public static void reportLoginFail(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportLoginFail", event, attributes, (Object[]) values);
    }

    public static void reportLoginFailed(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportLoginFailed", event, attributes, (Object[]) values);
    }

    public static void reportLoginPageShown(Context context, String event) {
        record("reportLoginPageShown", event, null);
    }

    public static void reportLoginSucceeded(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportLoginSucceeded", event, attributes, (Object[]) values);
    }

    public static void reportLoginSuccess(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportLoginSuccess", event, attributes, (Object[]) values);
    }

    public static void reportOrder(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportOrder", event, attributes, (Object[]) values);
    }

    public static void reportPage(Context context, String event) {
        record("reportPage", event, null);
    }

    public static void reportPageOpen(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportPageOpen", event, attributes, (Object[]) values);
    }

    public static void reportPageView(Context context, String event) {
        record("reportPageView", event, null);
    }

    public static void reportPriceShown(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportPriceShown", event, attributes, (Object[]) values);
    }

    public static void reportReadEvent(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportReadEvent", event, attributes, (Object[]) values);
    }

    public static void reportSearch(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportSearch", event, attributes, (Object[]) values);
    }

    public static void reportStatus(Context context, String event, Map<String, String> attributes, String... values) {
        record("reportStatus", event, attributes, (Object[]) values);
    }

    public static void trackEvent(Context context, String event) {
        record("trackEvent", event, null);
    }

    public static void trackLabeledEvent(Context context, String event, Map<String, String> attributes, String... values) {
        record("trackLabeledEvent", event, attributes, (Object[]) values);
    }

    public static void reportChapterTurn(Context context, String bookId, String bookName, String chapterId,
            String chapterName, String chapterIndex, String label, int direction) {
        // The bookId fills the event slot, and direction is boxed into the values. For example,
        // book "7", chapter "c1" and direction 1 log "reportChapterTurn 7 {} [name, c1, ...]". The
        // 1 is the last entry.
        record("reportChapterTurn", bookId, null, bookName, chapterId, chapterName, chapterIndex, label, direction);
    }

    public static void reportDetailExposure(Context context, String event, Object... values) {
        // The values array is passed on as it is, so a call with no values logs "[]".
        record("reportDetailExposure", event, null, values);
    }

    public static void reportTopicDetail(Context context, String event, String from, String topicId, String topicTitle,
            String concerned) {
        // The topic fields are logged in the order from, topicId, topicTitle, concerned.
        record("reportTopicDetail", event, null, from, topicId, topicTitle, concerned);
    }

    /** Writes out the events collected while reading. */
    public static void upload(List<Map<String, String>> events) {
        // Each stored map becomes the attributes of one line with event "read" and no values. An
        // empty list logs nothing, and a null list throws a NullPointerException.
        for (Map<String, String> event : events) {
            record("upload", "read", event);
        }
    }
}
