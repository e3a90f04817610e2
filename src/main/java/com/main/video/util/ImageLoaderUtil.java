package com.main.video.util;

import android.content.Context;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {
    /**
     * 初始化图片加载器
     */
    public static void initImageLoader(Context context, String name) {
        File cacheDir = com.b.a.c.e.a(context, name);

        e_2.a builder = new e_2.a(context);
        builder.b(4);
        builder.a(4);

        try {
            // If building this 5 MB (5,242,880 byte) cache in cacheDir throws, a 2 MB one that
            // does not use cacheDir is set instead.
            builder.a(new com.b.a.a.a.a.a.b(cacheDir, new com.b.a.a.a.b.c(), 5 * 1024 * 1024L));
        } catch (IOException e) {
            e.printStackTrace();

            builder.a(new com.b.a.a.b.a.b(2 * 1024 * 1024));
        }

        builder.a(com.b.a.b.a.g.LIFO);
        builder.a(new com.b.a.b.d.a(context, 10 * 1000, 60 * 1000));

        // Initialize ImageLoader with configuration
        d_2.a().a(builder.a());
    }
}
