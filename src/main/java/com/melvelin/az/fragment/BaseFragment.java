/*
 * Abstract base for the app's fragments. onCreateView records the host activity when it is exactly
 * GwzBleActivity and takes the currently selected BLE device. It then inflates the subclass layout
 * and calls findSubviews, so subclasses bind their views against root. findSub and findNav look up
 * children in root, so they work only after inflation. showNav fills an optional navigation bar
 * whose left and right taps go to overridable hooks. setUserVisibleHint passes each change to
 * visible on to willAppear.
 */
package com.melvelin.az.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.LzApplication;
import com.melvelin.az.R;
import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.model.User;

public abstract class BaseFragment extends Fragment {



    /**
     * Inflated content view; it is null until onCreateView runs, and every lookup helper reads
     * from it.
     */
    View root;
    private final boolean isInit = false;
    public static final String TAG = "lxf";

    /**
     * Available to subclasses for host-level work such as registering receivers; it stays null
     * unless onCreateView matched the exact class.
     */
    GwzBleActivity bleActivity;
    /**
     * Snapshot of the manager's selected device taken at view creation; nothing here refreshes it
     * when the selection changes.
     */
    LzDevice bondDevice;
    //nav
    LinearLayout llStatusNavBar, llStatusBar, llNavBar, llNavLeft, llNavRight;
    ImageView imgNavLeft, imgNavRight;
    TextView tvNavLeft, tvNavRight, tvNavTitle;
    View viewNavBottomLine;

    public User getUser() {
        return LzApplication.getInstance().getCurUser();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //通用方法体
        FragmentActivity fragmentActivity = getActivity();
        // equals compares exact runtime classes, so, unlike instanceof, a subclass of
        // GwzBleActivity would not match and bleActivity would stay null.
        if (fragmentActivity.getClass().equals(GwzBleActivity.class)) {
            bleActivity = (GwzBleActivity) fragmentActivity;
        }
        bondDevice = LzBleManager.getInstance().getSelectedDevice();

        // Inflated with a null parent, so no container supplies the layout's root layout
        // parameters; findSubviews must come after this line because it looks up views in root.
        root = inflater.inflate(getContentLayout(), null);
        findSubviews();
        return root;
    }

    /**
     * willAppear fires each time the fragment is marked visible, never on hiding, and this hint
     * can arrive before onCreateView, so an override should not assume root is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            willAppear();
        }
    }


    /**
     * 让子类实现
     */
    public abstract int getContentLayout();

    /**
     * 让子类实现
     */
    public abstract void findSubviews();

    /**
     * 让子类实现
     */
    public abstract void willAppear();


    /**
     * The return type is inferred from the assignment target, so callers need no cast; a
     * mismatched target type fails with ClassCastException at that assignment.
     */
    public <T extends View> T findSub(int id) {
        return root.findViewById(id);
    }

    /**
     * Every id looked up here must exist in the inflated layout, or the setVisibility calls below
     * throw NullPointerException; the side icons, side texts and bottom line start hidden so that
     * showNav reveals only what it is given.
     */
    public void findNav() {
        llStatusNavBar = root.findViewById(R.id.ll_status_nav_bar);
        llStatusBar = root.findViewById(R.id.ll_status_bar);
        llNavBar = root.findViewById(R.id.ll_nav_bar);
        llNavLeft = root.findViewById(R.id.ll_nav_left);
        llNavRight = root.findViewById(R.id.ll_nav_right);
        imgNavLeft = root.findViewById(R.id.img_nav_left);
        imgNavRight = root.findViewById(R.id.img_nav_right);
        tvNavLeft = root.findViewById(R.id.tv_nav_left);
        tvNavRight = root.findViewById(R.id.tv_nav_right);
        tvNavTitle = root.findViewById(R.id.tv_nav_title);
        viewNavBottomLine = root.findViewById(R.id.nav_bottom_line);

        imgNavLeft.setVisibility(View.GONE);
        imgNavRight.setVisibility(View.GONE);
        tvNavLeft.setVisibility(View.GONE);
        tvNavRight.setVisibility(View.GONE);
        viewNavBottomLine.setVisibility(View.GONE);

    }

    /**
     * Needs findNav first, since tvNavTitle is null until then.
     */
    public void changeNavTitle(String title) {
        tvNavTitle.setText(title);
    }

    /**
     * Null or empty side text hides that side and attaches no listener, and non-empty text shows
     * it. A null or empty title keeps the current one. For example, showNav(null, "", "Save",
     * true) shows only the right text and the bottom line.
     */
    public void showNav(String left, String title, String right, boolean isShowLine) {
        if (TextUtils.isEmpty(left)) {
            tvNavLeft.setVisibility(View.GONE);
        } else {
            tvNavLeft.setVisibility(View.VISIBLE);
            tvNavLeft.setText(left);
            // The listener goes on the whole side container rather than the text; a later call
            // with empty text hides the text but leaves this listener attached.
            llNavLeft.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickOnNavLeft();
                }
            });
        }
        if (TextUtils.isEmpty(right)) {
            tvNavRight.setVisibility(View.GONE);
        } else {
            tvNavRight.setVisibility(View.VISIBLE);
            tvNavRight.setText(right);
            llNavRight.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickOnNavRight();
                }
            });
        }
        if (!TextUtils.isEmpty(title)) {
            tvNavTitle.setText(title);
        }

        if (isShowLine) {
            viewNavBottomLine.setVisibility(View.VISIBLE);
        } else {
            viewNavBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks; subclasses override them to react to taps on the left or right side of the nav
     * bar.
     */
    public void clickOnNavLeft() {
    }

    public void clickOnNavRight() {
    }
}
