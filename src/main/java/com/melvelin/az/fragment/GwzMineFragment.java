/*
 * Shows the current user's avatar, nickname and bonded-device count, and routes taps on its rows
 * to other screens. onCreateView inflates the layout, takes the host activity and has findSub wire
 * every click. onResume then calls show, so the header is rebuilt each time the fragment returns
 * to view, for example after coming back from the user screen.
 */
package com.melvelin.az.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ClickTool;
import com.melvelin.az.LzApplication;
import com.melvelin.az.R;
import com.melvelin.az.activity.GwzHelpActivity;
import com.melvelin.az.activity.GwzMainActivity;
import com.melvelin.az.activity.GwzSetActivity;
import com.melvelin.az.activity.GwzUserActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.model.User;

public class GwzMineFragment extends Fragment {

    View root;
    private ImageView imgUserHead;
    private TextView tvNick;
    private TextView tvTip;
    /**
     * The host activity: set by the one-argument constructor, and again in onCreateView for a
     * fragment the system recreates with the no-argument one. The usage and privacy rows call it.
     */
    GwzMainActivity mainActivity;
    public GwzMineFragment() {

    }
    public GwzMineFragment(GwzMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent returns an unattached view, so the layout's root parameters
        // are not resolved against the container; the fragment framework attaches the returned
        // view itself.
        root = inflater.inflate(R.layout.fragment_gwz_mine, null);
        // This overwrites whatever the constructor stored, so a fragment recreated through the
        // no-argument constructor still reaches the live host; a host of any other type makes this
        // cast throw ClassCastException.
        mainActivity = (GwzMainActivity) getActivity();
        findSub();
        return root;
    }

    void findSub() {
        imgUserHead = root.findViewById(R.id.img_user_head);
        imgUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the user row both open the same screen passing 101, so a change
                // to one should be mirrored in the other.
                ClickTool.startActivity(getActivity(), GwzUserActivity.class, 101);
            }
        });
        tvNick = root.findViewById(R.id.tv_nick);
        tvTip = root.findViewById(R.id.tv_tip);
        root.findViewById(R.id.ll_user).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClickTool.startActivity(getActivity(), GwzUserActivity.class, 101);
            }
        });
        root.findViewById(R.id.ll_setting).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClickTool.startActivity(getActivity(), GwzSetActivity.class);
            }
        });
        root.findViewById(R.id.ll_feedback).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClickTool.startActivity(getActivity(), GwzHelpActivity.class);
            }
        });
        root.findViewById(R.id.ll_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.jump2WebPageWithOperate();
            }
        });
        root.findViewById(R.id.ll_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.jump2WebPageWithPrivacy();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    void show() {
        // The user is fetched fresh on every call rather than cached, so edits made on other
        // screens appear on the next resume.
        User user = LzApplication.getInstance().getCurUser();
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.gwz_logo_login);
        Glide.with(this).load(user.getAvatarUrl()).apply(options).into(imgUserHead);
        tvNick.setText(user.getNickName());
        // The count is the bonded list's size at this moment: for example, two bonded devices give
        // "2" followed by the suffix for smart devices. It stays unchanged until the next resume.
        int deviceCount = LzBleManager.getInstance().getBondList().size();
        tvTip.setText(deviceCount + "个智能设备");
    }

}
