package com.android.comicsisland.bean;

import java.io.File;

/**
 * A folder opened while browsing, with the list position it was opened from.
 */
public class FilePathBean {

    public File file;
    public int position;

    public FilePathBean(File file, int position) {
        this.file = file;
        this.position = position;
    }
}
