// Stand-in for SmartRefreshLayout's RefreshLayout interface under its obfuscated name
// com.scwang.smartrefresh.layout.a.h: A() ends a load-more.
package com.scwang.smartrefresh.layout.a;

public interface h {
    h A();
}
