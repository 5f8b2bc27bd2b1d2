package com.lz.common.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp. Every listener call comes on an OkHttp worker thread, never on
 * the UI thread.
 */
public class DownloadTool {
    private static DownloadTool instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface DownloadListener {
        void onSuccess(File file);

        /**
         * progress is 0 to 100; reported each time the whole percent changes, and only when the
         * server sends the length.
         */
        void onDownloading(int progress);

        void onFailed(Exception e);
    }

    public static synchronized DownloadTool get() {
        if (instance == null) {
            instance = new DownloadTool();
        }
        return instance;
    }

    /**
     * url may be absolute or a path on the app server. The file is saveDir/fileName, replacing an
     * older one; a failed download leaves no file.
     */
    public void download(String url, String saveDir, String fileName, DownloadListener listener) {
        Request request = new Request.Builder().url(OkHttpTool.getFullUrl(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                            sum += len;
                            if (total > 0 && (int) (sum * 100 / total) != lastProgress) {
                                lastProgress = (int) (sum * 100 / total);
                                listener.onDownloading(lastProgress);
                            }
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onFailed(e);
                    return;
                }
                listener.onSuccess(file);
            }
        });
    }
}
