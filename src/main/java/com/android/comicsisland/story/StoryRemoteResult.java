package com.android.comicsisland.story;

/**
 * Envelope of a story service answer: a code, a message and the data.
 */
public class StoryRemoteResult {

    public static final int CODE_OK = 200;

    public int code;
    public String msg;

    /** A failed story service call. */
    public static class Error {
        public int code;
        public String msg;

        public Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
