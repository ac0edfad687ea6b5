// Stand-in for the signing library com.signing.core.SignKey. It holds no key: get() gives "".
package com.signing.core;

public class SignKey {

    public static String get() {
        return "";
    }
}
