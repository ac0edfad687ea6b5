// Stand-in for SmartRefreshLayout's RefreshHeader interface under its obfuscated name
// com.scwang.smartrefresh.layout.a.e_2: a child view implementing it is the layout's header.
package com.scwang.smartrefresh.layout.a;

public interface e_2 {
}
