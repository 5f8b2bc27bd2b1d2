/*
 * Lets the user edit the current user's nickname and save it to the server. findSubviews wires a
 * done button to requestChangeNick, a clear icon that empties the field, and this activity as the
 * text watcher, so the clear icon hides when the field is empty; the field starts with the stored
 * nickname. A save whose response code is 100 shows a toast and, two seconds later, returns
 * RESULT_OK and closes.
 */
package com.melvelin.az.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;

public class ChangeNickActivity extends PageActivity implements TextWatcher {

    private EditText etNick;
    private ImageView imgClose;
    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_change_nick;
    }

    @Override
    public void findSubviews() {
        showNav(R.drawable.gwz_arrow_left_white, "返回", "昵称", null, 0);
        tvDone = findSub(R.id.tv_done);
        imgClose = findSub(R.id.img_close);
        etNick = findSub(R.id.et_nick);
        etNick.addTextChangedListener(this);
        tvDone.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                requestChangeNick();
            }
        });
        imgClose.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                etNick.setText("");
            }
        });
        // The watcher is registered earlier, so this setText triggers afterTextChanged and sets
        // the clear icon's initial visibility; an empty stored nickname leaves it invisible.
        etNick.setText(getCurUser().getNickName());
    }

    @Override
    public void clickOnNavLeft() {
        finish();
    }


    /**
     * Whitespace-only input counts as empty and stops here with a toast; otherwise the trimmed
     * text is set on the object returned by getCurUser before the whole object is posted as JSON,
     * e.g. "  abc " is sent as "abc".
     */
    void requestChangeNick() {
        if (etNick.getText() == null || etNick.getText().toString().trim().isEmpty()) {
            ViewTool.toast(this, "昵称不能为空哦！");
            return;
        }
        User user = getCurUser();
        user.setNickName(etNick.getText().toString().trim());
        OkHttpTool.jsonPost((JSONObject) JSON.toJSON(user), "/userInfo/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, final String resp, final OkHttpTool.ResultType resultType, final String errorMsg) {
                // The response is handled inside runOnUiThread because it shows toasts and
                // finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse response = JSONObject.parseObject(resp, CommonResponse.class);
                            // A non-100 code toasts the server's message, while a non-success
                            // network result toasts the raw response body instead.
                            if (response.getCode() == 100) {
                                ViewTool.toast(activity, "修改成功");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                ViewTool.toast(activity, response.getMsg());
                            }
                        } else {
                            ViewTool.toast(activity, resp);
                        }

                    }
                });

            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only length matters: a field holding just spaces still shows the clear icon.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            imgClose.setVisibility(View.INVISIBLE);
        } else {
            imgClose.setVisibility(View.VISIBLE);
        }
    }
}
