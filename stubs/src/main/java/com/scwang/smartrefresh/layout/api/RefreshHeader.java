// Stand-in for SmartRefreshLayout 1.x's RefreshHeader: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
