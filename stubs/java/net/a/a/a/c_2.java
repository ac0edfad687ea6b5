// Stand-in for zip4j's ZipFile under the obfuscated name net.a.a.a.c_2: each call goes to the
// served zip4j 1.3.3's ZipFile, its ZipException coming back as net.a.a.c.a_2.
package net.a.a.a;

import net.a.a.c.a_2;
import net.a.a.e.h;
import net.a.a.e.p;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final ZipFile zipFile;

    public c_2(File file) throws a_2 {
        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    public c_2(String path) throws a_2 {
        this(new File(path));
    }

    /** Sets the charset of the entry names. */
    public void g(String charset) throws a_2 {
        try {
            zipFile.setFileNameCharset(charset);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    /** Whether the file is a readable zip. */
    public boolean e() {
        return zipFile.isValidZipFile();
    }

    /** Whether its entries are encrypted. */
    public boolean b() throws a_2 {
        try {
            return zipFile.isEncrypted();
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    public void a(char[] password) throws a_2 {
        try {
            zipFile.setPassword(password);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    /** The entries' headers. */
    public List<h> a() throws a_2 {
        try {
            List<h> headers = new ArrayList<h>();
            for (Object header : zipFile.getFileHeaders()) {
                headers.add(new h((FileHeader) header));
            }
            return headers;
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    /** Extracts every entry into the folder. */
    public void a(String destination) throws a_2 {
        try {
            zipFile.extractAll(destination);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    public void b(File file, p parameters) throws a_2 {
        try {
            zipFile.addFile(file, parameters);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    public void b(ArrayList<File> files, p parameters) throws a_2 {
        try {
            zipFile.addFiles(files, parameters);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    /** Adds the folder with everything in it. */
    public void c(File folder, p parameters) throws a_2 {
        try {
            zipFile.addFolder(folder, parameters);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }
}
