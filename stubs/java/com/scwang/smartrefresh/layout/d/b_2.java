// Stand-in for SmartRefreshLayout's OnLoadmoreListener under its obfuscated name
// com.scwang.smartrefresh.layout.d.b_2.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface b_2 {
    void a(h refreshLayout);
}
