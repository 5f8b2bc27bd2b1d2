/*
 * Help screen with three entries that each open GwzWebActivity with a different link code, plus a
 * feedback link that opens GwzFeedbackActivity.
 */
package com.melvelin.az.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvelin.az.PageActivity;
import com.melvelin.az.R;

/**
 * 帮助与反馈
 */
public class GwzHelpActivity extends PageActivity {
    private LinearLayout llScan;
    private LinearLayout llSleep;
    private LinearLayout llMusic;
    private TextView tvFeedback;

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_help;
    }

    @Override
    public void findSubviews() {
        // Here the navigation bar is set up inside findSubviews rather than in onCreate.
        showNav(R.drawable.gwz_arrow_left_white, "返回", "帮助与反馈", null, 0);
        llScan = findSub(R.id.ll_scan_null);
        llSleep = findSub(R.id.ll_sleep_null);
        llMusic = findSub(R.id.ll_music);
        tvFeedback=findSub(R.id.tv_feedback);

        llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three entries differ only in the link code put under key_link_code, so
                // GwzWebActivity picks its content from that extra.
                Intent intent = new Intent(GwzHelpActivity.this, GwzWebActivity.class);
                intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_q1);
                startActivity(intent);
            }
        });

        llSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GwzHelpActivity.this, GwzWebActivity.class);
                intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_q2);
                startActivity(intent);
            }
        });
        llMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GwzHelpActivity.this, GwzWebActivity.class);
                intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_q3);
                startActivity(intent);
            }
        });

        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the feedback screen starts empty.
                Intent intent = new Intent(GwzHelpActivity.this, GwzFeedbackActivity.class);
                startActivity(intent);
            }
        });

    }
}
