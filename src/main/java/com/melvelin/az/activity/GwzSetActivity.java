/*
 * Shows the settings page, with an about entry, a cache-clear action that then shows the size as
 * "0KB", and logout through exit().
 */
package com.melvelin.az.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.lz.common.tools.CacheTool;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;

public class GwzSetActivity extends PageActivity {

    TextView tvCache;

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_set;
    }

    @Override
    public void findSubviews() {
        showNav(R.drawable.gwz_arrow_left_white, "返回", "设置", null, 0);

        findSub(R.id.ll_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GwzSetActivity.this,GwzAboutActivity.class));
            }
        });

        findSub(R.id.ll_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading("正在清除，请稍后");
                // Clearing is posted to the current thread's queue. The completion message and the
                // "0KB" label come after a fixed 3-second delay, not when clearing returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        CacheTool.clearAllCache(GwzSetActivity.this);
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtils.show("清除完成");
                                tvCache.setText("0KB");
                            }
                        });
                    }
                }, 3 * 1000);
            }
        });

        findSub(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });


        // The size label is filled once when the view is built; after that only the clear action
        // changes it.
        tvCache = findSub(R.id.tv_cache);
        tvCache.setText(CacheTool.getTotalCacheSize(this));
    }
}
