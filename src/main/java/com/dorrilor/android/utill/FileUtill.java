/*
 * Path and file helpers: image paths are resolved under the image cache folder, comma-separated
 * path lists are split, and small text files in app-private storage are written and read as UTF-8.
 * Read and write errors do not propagate; writes print them and reads return null.
 */
package com.dorrilor.android.utill;

import android.content.Context;

import com.dorrilor.android.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtill {

    /** 图片缓存目录下的文件路径 */
    public static String getImagePath(String name) {
        return new File(Constant.getImageCacheDir(), name).getPath();
    }

    public static void deleteFile(String path) {
        // A missing file or a failed delete raises nothing, since delete reports only through its
        // boolean result.
        new File(path).delete();
    }

    /** 逗号分隔的路径转成列表, 空时为空列表 */
    public static List<String> toPathList(String paths) {
        List<String> list = new ArrayList<String>();
        if (!StringUtill.isEmpty(paths)) {
            // Empty pieces from doubled or trailing commas are dropped, but pieces are not
            // trimmed: "a,,b," gives [a, b] while "a, b" gives "a" and " b".
            for (String p : paths.split(",")) {
                if (p.length() > 0) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** 写入应用私有文件 */
    public static void writeFile(Context context, String name, String content) {
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 读取应用私有文件, 不存在时为 null */
    public static String readFile(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoding only after the whole file is buffered keeps multi-byte UTF-8 characters
            // from being split at a 4096-byte boundary.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing file, returns null.
            return null;
        }
    }
}
