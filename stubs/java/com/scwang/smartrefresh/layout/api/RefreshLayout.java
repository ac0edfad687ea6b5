// Stand-in for SmartRefreshLayout's RefreshLayout interface: finishLoadmore() ends a load-more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishLoadmore();
}
