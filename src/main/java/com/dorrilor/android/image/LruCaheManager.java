/*
 * Keeps one process-wide in-memory bitmap cache whose limit is an eighth of the app's memory
 * class, measured in bytes. When the cache pushes out its least recently used entry to make room,
 * that bitmap is handed to the SoftReferenceCacheManager singleton under the same key.
 */
package com.dorrilor.android.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class LruCaheManager {
	private static LruCaheManager instance;
	private LruCaheManager(Context context) {
		this.context = context;
		ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();// 获得应用程序的最大内存
		Log.e("Max---->", memoryClass + "");
		// The limit is in bytes, matching sizeOf; e.g. a memory class of 64 gives 8388608.
		bitmapCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
			// 完成对Bitmap大小的测量
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return measureBitmap(key, value);
			}

			protected int measureBitmap(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
										Bitmap oldValue, Bitmap newValue) {
				onBitmapEvicted(evicted, key, oldValue, newValue);
				
			}

			protected void onBitmapEvicted(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Only size-driven evictions go to the soft cache; explicit removals and
				// replacements pass false and are dropped.
				if (evicted) {
					//增加软引用机制   
					//将最近没有被使用的图片加入到软引用缓存里面  
					softCache.put(key,oldValue);   
				}
			}
		};
		
		softCache = SoftReferenceCacheManager.getInstance();//实例化软引用集合
	}

	public static LruCaheManager getInstance(Context context){
		if (instance == null) {
			instance = new LruCaheManager(context);
		}
		return instance;
	}
	/** LruCache缓存 */
	private LruCache<String, Bitmap> bitmapCache;
	/** 上下文对象 */
	private Context context;
	SoftReferenceCacheManager softCache;
}
