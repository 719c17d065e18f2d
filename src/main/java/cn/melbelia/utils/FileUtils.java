package cn.melbelia.utils;

import android.content.Context;
import android.os.Environment;

import cn.melbelia.MyApplication;

import java.io.File;

/**
 * Files in the app's cache.
 */
public class FileUtils {
    /**
     * Cache folder for compressed and cropped images.
     */
    public static final String THUMB = "thumb";

    /**
     * Path of a file in the given folder of the app's external cache (the internal cache when
     * there is no external one), for example {@code <cache>/thumb/1500000000000.jpg}. The folder is
     * created; the file is not.
     */
    public static String getSdCacheFilePath(String dir, String fileName) {
        Context context = MyApplication.getContext();
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File folder = dir == null ? cache : new File(cache, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The size in bytes of a file, or of everything under a folder. A missing file gives 0.
     */
    public static long getFileOrDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileOrDirSize(child);
            }
        }
        return size;
    }
}
