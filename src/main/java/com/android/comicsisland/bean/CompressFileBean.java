package com.android.comicsisland.bean;

import java.io.File;

/**
 * An archive and the folder it was extracted to.
 */
public class CompressFileBean {

    public File file;
    public String path;

    public CompressFileBean(File file, String path) {
        this.file = file;
        this.path = path;
    }
}
