/*
 * Runs the About screen: it shows the installed version, lets the user confirm an account log-out
 * request, and asks the server for a newer release. A successful check stores the returned
 * AppVersion in appVersion. The upgrade button's startDownload later reads it to hand the download
 * URL to UpdateApp. UpdateApp reports progress as messages to DownloadHandler, which updates one
 * shared progress dialog and installs the APK when the download completes. Each network callback
 * is moved to the UI thread before it touches views, dialogs or toasts.
 */
package com.melvelin.az.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.update.UpdateApp;
import com.lz.common.views.UpdateDialog;
import com.melvelin.az.LzApplication;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.model.AppVersion;
import com.melvelin.az.model.CommonResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GwzAboutActivity extends PageActivity {

    private TextView tvVersion;
    private LinearLayout ll3z;

    /**
     * Kept in a field so the dialog's own button listeners can drop the reference by setting it to
     * null once either button is pressed.
     */
    UpdateDialog cancellationDialog;
    /**
     * 更新版本
     */
    UpdateApp updateApp;
    /**
     * Set only by a successful version check that returned data; startDownload reads it, and a
     * failed download resets it to null.
     */
    AppVersion appVersion;

    /**
     * The single progress dialog; null means none is showing, so showDownloading builds a new one
     * on its next call.
     */
    UpdateDialog dialogDownloading;

    @Override
    public void findSubviews() {
        showNav(R.drawable.gwz_arrow_left_white, "返回", "关于", null, 0);
        tvVersion = findSub(R.id.tv_version);
        // For example, an installed version of 1.4.2 is shown as V1.4.2.
        String versionText = "V" + DeviceTool.getAppVersion(this);
        tvVersion.setText(versionText);
        ll3z = findSub(R.id.ll_3z);
        ll3z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2WebPageWith3z();
            }
        });

        findSub(R.id.ll_cancellation).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showCancellationDialog();
            }
        });
        findSub(R.id.tv_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAppNewVersion();
            }
        });
    }

    private void showCancellationDialog() {
        // The first listener only sets canBack to true; the second sets canBack to false and then
        // sends the log-out request.
        cancellationDialog = new UpdateDialog(this, UpdateDialog.DialogMode.find, "确认注销账号？", "账号注销后无法找回，无法查看历史同步数据及绑定设备信息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = true;
                cancellationDialog = null;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = false;
                cancellationDialog = null;
                request2CancelUser();
            }
        });
        cancellationDialog.showPopupWindow();
    }

    private void request2CancelUser() {
        showLoading("正在注销，请稍后");
        // An empty JSON body is posted; the request carries no fields from this screen.
        OkHttpTool.jsonPost(new JSONObject(), "/auth/logOut", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String desc) {
                // The result is re-posted to the main thread because the branches below hide the
                // loading view, show toasts and start activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            // Parsed with Gson into the raw CommonResponse because only the code
                            // is read here.
                            CommonResponse res = new Gson().fromJson(result, CommonResponse.class);
                            // Code 100 is the only value treated as success; any other code ends
                            // in the same failure toast as a failed request.
                            if (res.getCode() == 100) {
                                ToastUtils.show("已注销");
                                // The BLE manager is torn down and the current user cleared before
                                // the login screen is started.
                                LzBleManager.getInstance().destroy();
                                LzApplication.getInstance().setCurUser(null);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else ToastUtils.show("注销失败，请稍后再试");
                        } else ToastUtils.show("注销失败，请稍后再试");
                    }
                });
            }
        });
    }

    private void requestAppNewVersion() {
        showLoading("正在检测...");
        JSONObject req = new JSONObject();
        req.put("mobileSys", "1");
        // The installed version string goes in versionNo, the same value shown on screen.
        req.put("versionNo", DeviceTool.getAppVersion(this));
        OkHttpTool.jsonGet(req, "/appconfig/getNewVersion", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String desc) {
                Log.d("lxf", "onResult: " + url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            // The fastjson TypeReference keeps the generic parameter, so getData
                            // returns an AppVersion; a code other than 100 shows the server's own
                            // message instead.
                            CommonResponse<AppVersion> res = JSONObject.parseObject(result, new TypeReference<CommonResponse<AppVersion>>() {
                            });
                            if (res.getCode() == 100) {
                                AppVersion version = res.getData();
                                // A success with null data is treated as "no update" and opens the
                                // up-to-date dialog.
                                if (version == null) {
                                    showNewest();
                                } else {
                                    appVersion = version;
                                    // For example, versionNo 2.0.1 gives the title 检查到新版本2.0.1,
                                    // 是否升级?
                                    String title = "检查到新版本" + version.getVersionNo() + ", 是否升级?";
                                    showFind(title, version.getContent());
                                }
                            } else ToastUtils.show(res.getMsg());
                        } else ToastUtils.show("请求失败，请稍后重试");
                    }
                });
            }
        });
    }


    /**
     * Only the second listener does anything, setting canBack to true; the first is left empty.
     */
    public void showNewest() {
        new UpdateDialog(this, UpdateDialog.DialogMode.newest, "已经是最新版本", null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = true;
            }
        }).showPopupWindow();
    }

    /**
     * Declining with the first listener sets canBack to true. Accepting with the second sets it to
     * false and starts the download, which needs appVersion already set by requestAppNewVersion.
     */
    public void showFind(String title, String content) {
        new UpdateDialog(this, UpdateDialog.DialogMode.find, title, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = false;
                startDownload();
            }
        }).showPopupWindow();
    }

    int progress = 0;

    void analogDownloading() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progress += 10;
                String pgs = progress + "%";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloading(progress, pgs);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards, so progress calls of 0, 35 and
     * 70 only change one dialog's bar and text.
     */
    public void showDownloading(int progress, String progressText) {
        if (dialogDownloading == null) {
            dialogDownloading = new UpdateDialog(this, UpdateDialog.DialogMode.downloading, "正在下载，请勿退出页面", null, null, null);
            dialogDownloading.showPopupWindow();
        }
        dialogDownloading.changeProgress(progress, progressText);
    }

    /**
     * 开始下载
     */
    void startDownload() {
        // A missing URL stops here, before any dialog is shown or any download is started.
        if (appVersion.getAppUri() == null) {
            ToastUtils.show("下载地址出错，请反馈问题");
            return;
        }
        // The dialog is shown at 0% before the download begins, so it already exists when the
        // first progress message arrives.
        showDownloading(0, "0%");
        updateApp = UpdateApp.getManager();
        updateApp.setDownloadUrl(appVersion.getAppUri());
        // The handler is created here on the main thread, where the upgrade button's click runs,
        // so its messages are handled on that thread and may touch the dialog.
        updateApp.setHandlerDownload(new DownloadHandler());
        updateApp.startDownload();
    }

    /**
     * Receives UpdateApp's download status messages and tells them apart by msg.what.
     */
    class DownloadHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UpdateApp.download_fail:
                    // On failure the dialog is closed and nulled so a later attempt builds a fresh
                    // one; clearing appVersion means a new check is needed before retrying.
                    dialogDownloading.dismiss();
                    dialogDownloading = null;
                    canBack = true;
                    ToastUtils.show("下载失败，请稍后重试");
                    appVersion = null;
                    break;
                case UpdateApp.download_progress:
                    // Progress arrives as a HashMap in msg.obj whose progress entry holds an
                    // Integer, unboxed by the cast; for example, 42 is shown as 42%.
                    int progress = (int) ((HashMap<String, Object>) msg.obj).get("progress");
                    String pgs = progress + "%";
                    showDownloading(progress, pgs);
                    break;
                case UpdateApp.download_complete:
                    // The file path is read from the same UpdateApp manager that ran the download.
                    UpdateApp.installApk(updateApp.getApkFilePath(), GwzAboutActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_about;
    }
}
