/*
 * Shows the test layout inside the page template and binds no views of its own.
 */
package com.melvelin.az;

import com.lz.common.views.LzCircleSeek;

public class TestUIActivity extends PageActivity {

    private LzCircleSeek circleSeek;

    @Override
    public int getContentLayout() {
        return R.layout.test;
    }

    @Override
    public void findSubviews() {
    }
}
