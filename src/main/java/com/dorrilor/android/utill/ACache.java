/*
 * Stores Serializable values with Java object serialization, one file per key in an ACache folder
 * under the app's cache directory. get makes sure that folder exists and wraps it; put writes a
 * value and getAsObject reads it back. Reads return null when the file is missing or cannot be
 * deserialized, and write failures are only printed.
 */
package com.dorrilor.android.utill;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件缓存: 每个 key 一个文件, 存在应用缓存目录的 ACache 下.
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so a put into a missing folder fails later and
            // is only printed.
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    private File file(String key) {
        // The file name is the key's decimal hashCode, so two keys with equal hash codes share one
        // file and the later put overwrites the earlier; a null key throws.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public String getAsString(String key) {
        // A missing entry gives null, but a stored value that is not a String throws
        // ClassCastException.
        return (String) getAsObject(key);
    }

    public void put(String key, Serializable value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
