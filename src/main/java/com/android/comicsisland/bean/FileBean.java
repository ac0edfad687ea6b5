package com.android.comicsisland.bean;

import java.io.File;

/**
 * A local comic file in the list, and whether it is ticked for deletion.
 */
public class FileBean {

    public File file;
    public boolean isCheck;
}
