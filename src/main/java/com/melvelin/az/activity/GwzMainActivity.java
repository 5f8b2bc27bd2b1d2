/*
 * Hosts a two-tab screen whose fragments are swapped into R.id.ll_frame. It also has a center
 * button that opens the Bluetooth search screen once permissions allow, and a delete-all bar that
 * replaces the tab bar while showDeleteMode(true) is active. selectTabPosition tracks the current
 * tab so that reselecting it does nothing. Both the center button and the delete-all action call
 * into indexFragment, which onCreate creates by selecting tab 0.
 */
package com.melvelin.az.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.PermissionTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.BaseActivity;
import com.melvelin.az.R;
import com.melvelin.az.fragment.GwzIndexFragment;
import com.melvelin.az.fragment.GwzMineFragment;

public class GwzMainActivity extends BaseActivity {
    /**
     * Each fragment is created on its first selection and reused for later switches.
     */
    GwzIndexFragment indexFragment;
    GwzMineFragment mineFragment;

    LinearLayout llTab;
    LinearLayout llTabItem1;
    LinearLayout llTabItem2;
    ImageView imgTabItem1;
    ImageView imgTabItem2;
    TextView tvTabItem1;
    TextView tvTabItem2;
    ImageView imgAddCenter;
    LinearLayout llDelAll;
    TextView tvDelAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gwz_main);
        findViews();

        // Selecting tab 0 here creates indexFragment before either of the click handlers that use
        // it can run.
        selectTabPosition(0);
    }

    void findViews() {
        llTab = findViewById(R.id.ll_tab);
        llTabItem1 = findViewById(R.id.ll_tab_item1);
        llTabItem2 = findViewById(R.id.ll_tab_item2);
        imgTabItem1 = findViewById(R.id.tab_item1_img);
        imgTabItem2 = findViewById(R.id.tab_item2_img);
        tvTabItem1 = findViewById(R.id.tab_item1_text);
        tvTabItem2 = findViewById(R.id.tab_item2_text);
        imgAddCenter = findViewById(R.id.img_tab_center);

        llTabItem1.setOnClickListener(view -> {
            selectTabPosition(0);
        });
        llTabItem2.setOnClickListener(view -> {
            selectTabPosition(1);
        });
        imgAddCenter.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Stops the index fragment's timers before leaving for the search screen.
                indexFragment.stopAllTimer();
                jump2SearchActivity();
            }
        });

        llDelAll = findViewById(R.id.ll_del_all);
        tvDelAll = findViewById(R.id.tv_del_all);
        tvDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same visibility state as showDeleteMode(false); the marked devices are deleted.
                llDelAll.setVisibility(View.GONE);
                llTab.setVisibility(View.VISIBLE);
                imgAddCenter.setVisibility(View.VISIBLE);
                // After restoring the normal bar, the fragment deletes the devices it has marked.
                indexFragment.deleteAll();
            }
        });

    }

    void jump2SearchActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null or empty result means every permission in need_all is granted. Below API 23
            // permissions are granted at install, so that branch opens the search screen directly.
            String[] noGrantPermission = PermissionTool.shiftNoGrantPermission(PermissionTool.need_all, activity);
            if (noGrantPermission == null || noGrantPermission.length == 0) {
                ClickTool.startActivity(activity, GwzSearchBleActivity.class);
            } else {
                ViewTool.toast(activity, "请打开定位和蓝牙权限");
            }
        } else {
            ClickTool.startActivity(activity, GwzSearchBleActivity.class);
        }
    }

    /**
     * 删除模式：删除时显示全部删除栏并隐藏tab和中间按钮，否则相反
     */
    public void showDeleteMode(boolean isDeleting) {
        llDelAll.setVisibility(isDeleting ? View.VISIBLE : View.GONE);
        llTab.setVisibility(isDeleting ? View.GONE : View.VISIBLE);
        imgAddCenter.setVisibility(isDeleting ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts at -1 so the first selectTabPosition(0) is not skipped as a repeat.
     */
    int selectedTabPosition = -1;

    /**
     * 切换展示frame
     */
    public void selectTabPosition(int position) {
        // Reselecting the current tab starts no transaction and recreates nothing.
        if (position == selectedTabPosition) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fm.beginTransaction();

        // Each branch highlights its own tab's icon and text, dims the other tab, and replaces the
        // frame content. A position other than 0 or 1 changes no view and commits nothing.
        if (position == 0) {
            imgTabItem1.setImageResource(R.drawable.menu1_active);
            imgTabItem2.setImageResource(R.drawable.menu2);
            tvTabItem1.setTextColor(getResources().getColor(R.color.main));
            tvTabItem2.setTextColor(getResources().getColor(R.color.black_9));
            if (indexFragment == null) {
                indexFragment = new GwzIndexFragment(this);
            }
            //替换：第一个是需要操作的区域id，第二个是fragment
            ft.replace(R.id.ll_frame, indexFragment);
            //事务提交
            ft.commit();
        } else if (position == 1) { //我的
            imgTabItem1.setImageResource(R.drawable.menu1);
            imgTabItem2.setImageResource(R.drawable.menu2_active);
            tvTabItem1.setTextColor(getResources().getColor(R.color.black_9));
            tvTabItem2.setTextColor(getResources().getColor(R.color.main));
            if (mineFragment == null) {
                mineFragment = new GwzMineFragment(this);
            }
            //替换：第一个是需要操作的区域id，第二个是fragment
            ft.replace(R.id.ll_frame, mineFragment);
            //事务提交
            ft.commit();
        }
        // Recorded after the switch so the next call can detect a repeat.
        selectedTabPosition = position;
    }
}
