// Stand-in for SmartRefreshLayout 1.x, written for this project from its callers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view a SmartRefreshLayout shows above its content while pulled or refreshing. */
public interface RefreshHeader {
    int PULL = 0, RELEASE = 1, REFRESHING = 2, FINISHED = 3;

    View getView();

    /** Background colour, then text colour. */
    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
