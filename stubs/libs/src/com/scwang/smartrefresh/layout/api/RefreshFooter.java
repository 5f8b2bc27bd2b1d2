// Stand-in for SmartRefreshLayout 1.x, written for this project from its callers.
package com.scwang.smartrefresh.layout.api;

/** A load-more footer. The stand-in layout offers no load more (the app turns it off), so none is shown. */
public interface RefreshFooter {
}
