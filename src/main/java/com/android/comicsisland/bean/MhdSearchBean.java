/*
 * Search response: a numeric result code plus the list of matching books.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class MhdSearchBean {
    public int code;
    public List<MhdSearchInfoBean> info;
}
