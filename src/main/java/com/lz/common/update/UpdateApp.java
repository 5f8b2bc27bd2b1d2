/*
 * Downloads an APK over HTTP on a background thread and reports progress to a Handler the caller
 * supplies; a static helper then opens the system installer for a saved file. One shared instance
 * holds the URL, save folder, Handler and progress fields, so callers set the URL and Handler (or
 * pass them to the three-argument startDownload) before starting. The worker writes to app.tmp,
 * renames it to app.apk at the end of the stream and posts download_complete with that path.
 * Errors post download_fail, and setCancelDownload(true) posts download_cancel and stops the loop
 * after the current chunk.
 */
package com.lz.common.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * APP更新管理
 * 使用方法：
 * 1、新建Handler来接受下载过程的消息状态
 * 2、调用getManager()获取属性，设置下载地址和下载通知的Handler
 * 3、调用startDownload()开始下载，
 * */
public class UpdateApp {

    /**
     * These are the Message.what codes sent to the Handler, which a receiver switches on.
     */
    public static final int download_no_sd = 1;//没有SD卡
    public static final int download_fail = 2;//下载失败
    public static final int download_progress = 3;//下载中
    public static final int download_complete = 4;//下载完成
    public static final int download_cancel = 5;//下载取消

    /**
     * 下载中消息的数据类型为 HashMap
     * progress：下载百分比，如：0~100
     * total：总大小，如：3MB
     * download：已下载，如：1MB
     * */

    /**
     * 下载地址
     * */
    private String downloadUrl;
    /**
     * 下载包保存路径
     * */
    private String apkSavePath;
    /**
     * 下载包名称
     * */
    private String apkFilePath;
    /**
     * 临时下载文件的路径
     */
    private String apkTempPath;
    /**
     * 下载通知
     * */
    private Handler handlerDownload;
    /**
     * 返回的安装包大小
     * */
    private String sizeApk;
    /**
     * 下载完成的大小
     * */
    private String sizeHasDownload;
    /**
     * 下载进度
     * */
    private int progress;
    /**
     * 下载线程
     * */
    private Thread threadDownload;

    /**
     * Created eagerly; every getManager caller shares its fields, including the download state.
     */
    private static final UpdateApp manager = new UpdateApp();

    /**
     * 是否取消下载，中途取消下载需要停止下载线程
     * */
    private boolean cancelDownload = false;

    /**
     * The private constructor leaves getManager as the only way to get an instance.
     */
    private UpdateApp(){}

    public static UpdateApp getManager(){
        return manager;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 设置下载地址
     * @param url 下载地址
     * */
    public void setDownloadUrl(String url){
        downloadUrl = url;
    }

    /**
     * 设置下载通知
     * @param downloadHandler 下载通知
     * */
    public void setHandlerDownload(Handler downloadHandler){
        handlerDownload = downloadHandler;
    }

    /**
     * 获得下载文件保存路径
     * @return APK文件下载地址
     * */
    private String getApkSavePath(){
        // The path is created lazily. If external storage is not mounted, generateSavePath sets
        // nothing and null is returned.
        if(apkSavePath == null){
            generateSavePath();
        }
        return apkSavePath;
    }

    /**
     * 设置下载文件夹
     * */
    public void setApkSavePath(String path){
        apkSavePath = path;
    }

    public boolean isCancelDownload() {
        return cancelDownload;
    }

    /**
     * The worker checks the flag only after writing each chunk, so a cancel takes effect at the
     * next loop test. The cancel message is posted at once, before the thread has stopped.
     */
    public void setCancelDownload(boolean cancel) {
        cancelDownload = cancel;
        if (cancel) sendDownloadCancel();
    }

    public String getApkFilePath(){
        return apkFilePath;
    }

    /**
     * 发送没有SD卡通知
     * */
    private void sendNoSdCard(){
        // Each send helper drops its message silently when no Handler is set.
        if(handlerDownload == null){
            return;
        }
        Message message = new Message();
        message.what = download_no_sd;
        handlerDownload.sendMessage(message);
    }

    /**
     * 发送下载失败通知
     * */
    private void sendDownloadFail(String desc){
        if(handlerDownload == null){
            return;
        }
        Message message = new Message();
        message.what = download_fail;
        message.obj = desc;
        handlerDownload.sendMessage(message);
    }

    /**
     * 发送下载进度通知
     * */
    private void sendDownloadProgress(){
        if(handlerDownload == null){
            return;
        }
        Message message = new Message();
        message.what = download_progress;
        // In the progress payload, progress is an int from 0 to 100, while total and download are
        // strings such as "3.25MB".
        Map<String,Object> data = new HashMap<>();
        data.put("progress",progress);
        data.put("total",sizeApk);
        data.put("download",sizeHasDownload);
        message.obj = data;

        handlerDownload.sendMessage(message);
    }

    /**
     * 通知下载完成 obj为保存的文件名
     * */
    private void sendDownloadComplete(){
        if(handlerDownload == null){
            return;
        }
        Message message = new Message();
        message.what = download_complete;
        message.obj = apkFilePath;
        handlerDownload.sendMessage(message);
    }

    /**
     * 通知用户取消下载
     */
    private void sendDownloadCancel() {
        if (handlerDownload == null) {
            return;
        }
        Message message = new Message();
        message.what = download_cancel;
        handlerDownload.sendMessage(message);
    }

    /**
     * 生成下载文件保存路径
     * */
    private void generateSavePath(){
        // The folder is the external storage root plus /gwz/download, and missing folders are
        // created. When storage is not mounted, apkSavePath stays null.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            apkSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gwz/download";
            File file = new File(apkSavePath);
            if (!file.exists()){
                file.mkdirs();
            }
        }
    }

    /**
     * APK下载过程
     * */
    private final Runnable runnableDownloadApk = new Runnable() {
        @Override
        public void run() {
            try {
                // Both files sit in the same folder, so the final renameTo stays within one
                // directory.
                apkFilePath = getApkSavePath() + "/app.apk";
                apkTempPath = getApkSavePath() + "/app.tmp";
                if(apkFilePath == null){
                    sendNoSdCard();
                    return;
                }
                File file = new File(apkFilePath);
                File tempFile = new File(apkTempPath);
                // Opening the stream creates or truncates app.tmp before the connection is made.
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server sends no length, which leads to the
                // failure branch below, because a percentage needs a known total.
                double total = conn.getContentLength();
                if(total <= 0){
                    fileOutputStream.close();
                    conn.disconnect();
                    sendDownloadFail("下载失败");
                    return;
                }
                InputStream inputStream = conn.getInputStream();
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // For example, 3,407,872 bytes / 1024 / 1024 = 3.25, which gives "3.25MB".
                sizeApk = decimalFormat.format(total / 1024 / 1024) + "MB";
                byte[] buffer = new byte[2048];
                int length;
                int count = 0;
                do {
                    length = inputStream.read(buffer);
                    // read returns -1 at the end of the stream; the clamp keeps count from
                    // dropping by one on that last pass.
                    count += Math.max(length, 0);
                    sizeHasDownload = decimalFormat.format(count * 1.0 / 1024 / 1024) + "MB";
                    // count / total is a double division, so 1,703,936 of 3,407,872 bytes gives
                    // progress 50. A progress message goes out on every 2048-byte read, including
                    // the final one.
                    progress = (int) (count / total * 100);
                    sendDownloadProgress();
                    Log.d("Download", "------ 读取下载内容：" + length);
                    // A read of 0 or less ends the loop. download_complete is posted only if the
                    // rename succeeds; otherwise no message follows.
                    if(length <= 0){
                        // 读取结束，将临时文件改名为安装包
                        if (tempFile.renameTo(file)) {
                            sendDownloadComplete();
                        }
                        break;
                    }
                    fileOutputStream.write(buffer,0,length);
                    // 检查用户是否取消下载
                } while (!cancelDownload);
                // Reached both at the end of the stream and after a cancel.
                fileOutputStream.close();
                inputStream.close();
            }catch (Exception e){
                e.printStackTrace();
                sendDownloadFail(e.getLocalizedMessage());
            }
        }
    };

    /**
     * 开始下载
     * @throws NullPointerException 如果文件下载地址为空，抛出空指针异常
     * */
    public void startDownload() throws NullPointerException {
        // Only the URL is checked. The Handler may be null, and then the download runs without
        // sending any messages.
        if(downloadUrl == null){
            throw new NullPointerException("下载地址不能为空");
        }

        // Each call starts a new thread that runs the shared Runnable.
        threadDownload = new Thread(runnableDownloadApk);
        threadDownload.start();
    }


    /**
     * Replaces the URL, save folder and Handler before starting. This form has no null check, so a
     * null url fails inside the thread and arrives as download_fail.
     */
    public void startDownload(String url, String savaPath, Handler handler){
        handlerDownload = handler;
        downloadUrl = url;
        apkSavePath = savaPath;

        threadDownload = new Thread(runnableDownloadApk);
        threadDownload.start();
    }

    /**
     * 安装APK程序
     * @param path apk完整路径
     * @param activity 上下文
     */
    public static void installApk(String path, Activity activity){
        // Errors are only printed, and the caller gets no result.
        try {
            File file = new File(path);
            if(!file.exists()){
                Log.d("UpdateApp", "文件不存在");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
                //provider authority这里必须和清单文件中配置的一致
                Uri apkuri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            }

            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
