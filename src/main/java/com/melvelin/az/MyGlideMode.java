/*
 * Configures Glide's app-wide disk cache as a folder named "cache" under AppConst.path, limited to
 * 500 MiB.
 */
package com.melvelin.az;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideMode extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 × 1024 × 500 is 524,288,000 bytes, small enough that the int arithmetic and the
        // cast keep it exact.
        long diskCacheSizeInBytes = 1024 * 1024 * 500;
        builder.setDiskCache(new DiskLruCacheFactory(AppConst.path, "cache", (int) diskCacheSizeInBytes));

        super.applyOptions(context, builder);
    }
}
