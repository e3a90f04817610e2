/*
 * Configures and initializes the Universal Image Loader singleton with a 5 MB disk cache under the
 * app's own cache directory named by name, four worker threads, newest-first task order, and
 * timeouts of 10 s to connect and 60 s to read.
 */
package com.main.video.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {
    /**
     * 初始化图片加载器
     */
    public static void initImageLoader(Context context, String name) {
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, name);

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(4);
        builder.threadPoolSize(4);

        try {
            builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 5 * 1024 * 1024L));
        } catch (IOException e) {
            e.printStackTrace();

            // If the disk cache cannot be created, a 2 MB memory cache is set instead and no disk
            // cache is configured here.
            builder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024));
        }

        // LIFO runs the most recently queued image requests first.
        builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        builder.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 10 * 1000, 60 * 1000));

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(builder.build());
    }
}
