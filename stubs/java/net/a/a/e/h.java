// Stand-in for zip4j's FileHeader under the obfuscated name net.a.a.e.h: q() is the entry's name,
// s() whether it is a folder; read from the served zip4j 1.3.3's FileHeader.
package net.a.a.e;

import net.lingala.zip4j.model.FileHeader;

public class h {

    private final FileHeader header;

    public h(FileHeader header) {
        this.header = header;
    }

    public String q() {
        return header.getFileName();
    }

    public boolean s() {
        return header.isDirectory();
    }
}
