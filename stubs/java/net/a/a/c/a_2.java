// Stand-in for zip4j's ZipException under the obfuscated name net.a.a.c.a_2 that the app uses.
package net.a.a.c;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(Throwable cause) {
        super(cause);
    }
}
