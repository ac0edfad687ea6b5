// Stand-in for the native encryption library com.encryptDecrypt.LibFuns. It holds no cipher:
// EncryptStr gives back its input unchanged.
package com.encryptDecrypt;

public class LibFuns {

    public static String EncryptStr(String text) {
        return text;
    }
}
