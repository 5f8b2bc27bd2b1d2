/*
 * Runs the login screen: phone number plus SMS code sign-in, an agreement checkbox that must be
 * ticked before login, and a WeChat authorization entry point. Tapping tvCode sends the phone
 * number to AppUrlStr.code_login and starts a 59 second countdown that keeps that button disabled;
 * tapping tvOperation validates phone and code and posts them to AppUrlStr.login. Both replies are
 * handled on the UI thread, parsed as CommonResponse, and treated as successful only when its code
 * is 100. A successful login stores the returned User, stamped with the sign from the callback, as
 * the current user and calls changeRoot.
 */
package com.melvelin.az.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hjq.toast.ToastUtils;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.PermissionTool;
import com.lz.common.tools.StringTool;
import com.lz.common.tools.ViewTool;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.melvelin.az.AppUrlStr;
import com.melvelin.az.BaseActivity;
import com.melvelin.az.LzApplication;
import com.melvelin.az.R;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;
import com.melvelin.az.wxapi.WXTool;

public class LoginActivity extends BaseActivity {

    private TextView tvOperation, tvCode, tvLink1, tvLink2;
    private EditText etPhone, etCode;
    private LinearLayout llRead;
    private ImageView imgRead, imgWX;
    /**
     * Mirrors the checkbox image: toggled by llRead, tested by login, and false on every fresh
     * activity, so the user must tick it again each time.
     */
    private boolean read = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canBack = true;
        setContentView(R.layout.activity_login);
        findViews();
    }

    void findViews() {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        tvOperation = findViewById(R.id.tv_operation);

        tvOperation.setText("登录/注册");

        tvCode.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                User.saveUser(null);
                getSmsCode();
            }
        });
        tvOperation.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                login();
            }
        });

        ViewTool.addCornerOnView(17, R.color.gwz_black, tvCode);
        ViewTool.addCornerOnView(20, R.color.gwz_black, tvOperation);

        llRead = findViewById(R.id.ll_read);
        imgRead = findViewById(R.id.img_read);
        tvLink1 = findViewById(R.id.tv_link1);
        tvLink2 = findViewById(R.id.tv_link2);

        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag and image change together so the picture matches what login will test.
                if (read) {
                    read = false;
                    imgRead.setImageResource(R.drawable.gwz_checked_false);
                } else {
                    read = true;
                    imgRead.setImageResource(R.drawable.gwz_checked_true);
                }
            }
        });
        tvLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2WebPageWithAgreement();
            }
        });
        tvLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2WebPageWithPrivacy();
            }
        });

        imgWX = findViewById(R.id.img_wx);
        imgWX.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                wxLogin();
            }
        });

        ViewTool.addCornerOnView(16, 0, imgWX);
    }

    private void wxLogin() {
        IWXAPI api = WXTool.shared(this).getmWxApi();

        // Without the app installed the request cannot be delivered, so the user gets a toast
        // instead.
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile; state travels with the
            // request and is echoed back with the result, and sendReq only hands the request to
            // the app without waiting for that result.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else {
            ToastUtils.show("您还没有安装微信哦");
        }
    }

    void getSmsCode() {
        // Gated on PermissionTool.isLocationEnabled; when it reports false nothing is sent and the
        // toast asks for Bluetooth and location to be turned on.
        if (PermissionTool.isLocationEnabled()) {
            Editable editable = etPhone.getText();
            // Only emptiness is checked here, unlike login, which also runs
            // StringTool.isPhoneNumber; e.g. "123" is sent as is.
            if (TextUtils.isEmpty(editable)) {
                ViewTool.toast(this, "请输入正确的手机号");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", editable.toString());
                // The countdown starts before the request goes out, so tvCode stays disabled for
                // the full period even if the send fails.
                downTimer.start();
                showLoading(null);
                OkHttpTool.jsonPost(jsonObject, AppUrlStr.code_login, this, new OkHttpTool.Callback() {
                    @Override
                    public void onResult(String url, String result, OkHttpTool.ResultType type, String sign) {
                        // runOnUiThread moves the reply onto the main thread before the loader is
                        // hidden and toasts are shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (type == OkHttpTool.ResultType.success) {
                                    CommonResponse commonResponse = JSONObject.parseObject(result, CommonResponse.class);
                                    // Code 100 is the only success value; any other code shows the
                                    // server's msg text, and a non-success transport result shows
                                    // the raw result string.
                                    if (commonResponse.getCode() == 100) {
                                        ViewTool.toast(activity, "已发送短信验证码");
                                    } else {
                                        ViewTool.toast(activity, commonResponse.getMsg());
                                    }
                                } else {
                                    ViewTool.toast(activity, result);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            ViewTool.toast(activity, "请先打开蓝牙和位置服务");
        }
    }

    void login() {
        if (read) {
            Editable phone = etPhone.getText();
            Editable code = etCode.getText();
            // Empty or badly formed numbers stop here; the || short-circuits, so isPhoneNumber
            // never sees empty text.
            if (TextUtils.isEmpty(phone) || !StringTool.isPhoneNumber(phone.toString())) {
                ViewTool.toast(this, "请输入正确的手机号");
            } else if (TextUtils.isEmpty(code)) {
                ViewTool.toast(this, "请输入正确的验证码");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", phone.toString());
                jsonObject.put("verificationCode", code.toString());
                OkHttpTool.jsonPost(jsonObject, AppUrlStr.login, this, new OkHttpTool.Callback() {
                    @Override
                    public void onResult(String url, String result, OkHttpTool.ResultType type, String sign) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (type == OkHttpTool.ResultType.success) {
                                    // The TypeReference keeps the generic User type, so getData
                                    // returns a User rather than a plain JSON map.
                                    CommonResponse<User> commonResponse = JSONObject.parseObject(result, new TypeReference<CommonResponse<User>>() {
                                    });
                                    if (commonResponse.getCode() == 100) {
                                        User user = commonResponse.getData();
                                        // sign is taken from the callback arguments and set on the
                                        // user before setCurUser stores it; changeRoot then leaves
                                        // this screen.
                                        user.setSign(sign);
                                        LzApplication.getInstance().setCurUser(user);
                                        LzApplication.getInstance().changeRoot(LoginActivity.this);
                                    }
                                    // The server message is shown for both success and failure
                                    // codes.
                                    ViewTool.toast(activity, commonResponse.getMsg());
                                } else {
                                    ViewTool.toast(activity, result);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            ToastUtils.show("请同意用户手册和隐私协议");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating tvCode after the screen is gone.
        downTimer.cancel();
    }

    /**
     * Counts down 59000 ms in 1000 ms steps; onTick floors millisUntilFinished / 1000, so 58400 ms
     * left shows "58s后可获取".
     */
    private final CountDownTimer downTimer = new CountDownTimer(59000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String txt = millisUntilFinished / 1000 + "s后可获取";
            tvCode.setText(txt);
            // Disabling on every tick keeps the button locked for the whole countdown.
            tvCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enabling and restoring the label lets a new code be requested.
            tvCode.setEnabled(true);
            tvCode.setText("获取验证码");
        }
    };
}
