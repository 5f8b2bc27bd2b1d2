package com.lz.common.tools;

import android.content.Context;
import android.util.Log;

import com.melvelin.az.LzApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具
 */
public class FileTool {

    /**
     * A new empty file "img_<millis>.jpg" in LzApplication.path_file_root, for the camera to write
     * into (the FileProvider paths must cover that folder).
     */
    public static File createJpg() {
        File dir = new File(LzApplication.path_file_root);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e("FileTool", "createJpg: " + e.getMessage());
        }
        return file;
    }

    /**
     * The asset's whole text as UTF-8, or null if it cannot be read.
     */
    public static String readJsonFile(Context context, String assetName) {
        try (InputStream is = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("FileTool", "readJsonFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * MIME type from the file name's extension, e.g. "image/jpeg" for a .jpg;
     * "application/octet-stream" when the extension is unknown.
     */
    public static String getMIMEType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}
