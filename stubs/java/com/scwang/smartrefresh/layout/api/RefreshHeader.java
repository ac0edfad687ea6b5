// Stand-in for SmartRefreshLayout's RefreshHeader interface: a child view implementing it is the
// layout's header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
