// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
