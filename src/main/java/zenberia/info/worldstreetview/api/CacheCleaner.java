/*
 * Deletes the app's internal cache directory and, when external storage is mounted, the external
 * one. Each directory's contents are removed depth first, and then the directory itself.
 */
package zenberia.info.worldstreetview.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {
    // 清除应用缓存
    public static boolean clearAppCache(Context context) {
        // 清除内部缓存
        File cacheDir = context.getCacheDir();
        deleteRecursively(cacheDir);
        // 检查外部存储是否可用
        boolean clearContent = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = context.getExternalCacheDir();
            clearContent = deleteRecursively(externalCacheDir);
        }
        // The result reports only the external deletion. The internal outcome is ignored, and
        // unmounted storage gives false.
        return clearContent;
    }
    // 递归删除文件或目录
    private static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                // Stops at the first child that cannot be deleted, leaving later siblings and this
                // directory in place.
                if (!deleteRecursively(new File(file, children[i]))) {
                    return false;
                }
            }
        }
        return file != null && file.delete();
    }
}
