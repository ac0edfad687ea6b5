// Stand-in for zip4j's ZipParameters under the obfuscated name net.a.a.e.p: the served zip4j
// 1.3.3's own ZipParameters, with a(method) the compression method, c(level) the compression
// level, a(encrypt) whether to encrypt, b(method) the encryption method and a(password).
package net.a.a.e;

import net.lingala.zip4j.model.ZipParameters;

public class p extends ZipParameters {

    public void a(int compressionMethod) {
        setCompressionMethod(compressionMethod);
    }

    public void c(int compressionLevel) {
        setCompressionLevel(compressionLevel);
    }

    public void a(boolean encryptFiles) {
        setEncryptFiles(encryptFiles);
    }

    public void b(int encryptionMethod) {
        setEncryptionMethod(encryptionMethod);
    }

    public void a(char[] password) {
        setPassword(password);
    }
}
