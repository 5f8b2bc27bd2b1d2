package com.lz.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks one image in the background: decoded with a power-of-two inSampleSize so its longer
 * side is at most MAX_SIDE px, then written as JPEG (quality 80) to a new file in the app's cache
 * dir. complete(originalPath, targetPath) comes on the UI thread with the path given to execute;
 * if the image cannot be read or written, targetPath is the original path.
 */
public class CompressTask extends AsyncTask<String, Void, String> {
    private static final int MAX_SIDE = 1280;
    private final Context context;
    private final CompleteListener listener;
    private String originalPath;

    public interface CompleteListener {
        void complete(String originalPath, String targetPath);
    }

    public CompressTask(Context context, CompleteListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... paths) {
        originalPath = paths[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath, options);
        if (bitmap == null) {
            return originalPath;
        }
        try {
            File target = File.createTempFile("compress_", ".jpg", context.getCacheDir());
            try (OutputStream os = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return target.getPath();
        } catch (IOException e) {
            Log.e("CompressTask", "compress " + originalPath + ": " + e.getMessage());
            return originalPath;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void onPostExecute(String targetPath) {
        listener.complete(originalPath, targetPath);
    }
}
