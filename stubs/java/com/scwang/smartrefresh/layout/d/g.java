// Stand-in for SmartRefreshLayout's SimpleMultiPurposeListener under its obfuscated name
// com.scwang.smartrefresh.layout.d.g: a() while the header is pulled, b() when it is released.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.e_2;

public class g {

    public void a(e_2 header, float percent, int offset, int headerHeight, int extendHeight) {
    }

    public void b(e_2 header, float percent, int offset, int headerHeight, int extendHeight) {
    }
}
