// Stand-in for SmartRefreshLayout 1.x, written for this project from its callers.
package com.scwang.smartrefresh.layout.api;

/** What a header creator may set on the layout it is making a header for. */
public interface RefreshLayout {
    /** Colour resources: the header's background, then its text colour. */
    void setPrimaryColorsId(int... colorIds);

    /** In dp; a pull this far, released, starts a refresh. */
    void setHeaderHeight(float heightDp);
}
