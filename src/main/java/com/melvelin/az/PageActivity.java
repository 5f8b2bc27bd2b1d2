/*
 * Provides a page template for subclasses: onCreate sets template_page as the window content and
 * sets up the nav bar. It then inflates the subclass's getContentLayout into ll_wapper at full
 * size and only then calls findSubviews, so subclasses can look up their views there with findSub.
 */
package com.melvelin.az;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PageActivity extends BaseActivity {
    public View viewPageRoot;
    View llContent;
    LinearLayout llWapper;

    public abstract int getContentLayout();

    public abstract void findSubviews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPageRoot = LayoutInflater.from(this).inflate(R.layout.template_page, null);
        setContentView(viewPageRoot);
        findNav();
        //自定义内容部分
        llWapper = findViewById(R.id.ll_wapper);
        llContent = LayoutInflater.from(this).inflate(getContentLayout(), null);
        llContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llWapper.addView(llContent);
        findSubviews();
    }

    /**
     * Searches only the inflated content layout, not the template or nav views; before onCreate
     * attaches it, llContent is still null.
     */
    public <T extends View> T findSub(int id) {
        return llContent.findViewById(id);
    }

    @Override
    public void clickOnNavLeft() {
        finish();
    }
}
