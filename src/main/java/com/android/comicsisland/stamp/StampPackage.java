package com.android.comicsisland.stamp;

/**
 * A downloaded stamp package: a folder of stamp files, one of them its cover.
 */
public class StampPackage {
    public String title;
    /** The cover file. */
    public String path;
    public String dirPath;
}
