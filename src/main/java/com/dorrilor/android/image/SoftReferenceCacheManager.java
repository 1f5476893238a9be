/*
 * Holds bitmaps by key behind soft references, so the garbage collector may reclaim them when
 * memory runs short; one shared instance is reached through getInstance.
 */
package com.dorrilor.android.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftReferenceCacheManager {
	
	private static SoftReferenceCacheManager instance;
	private SoftReferenceCacheManager(){}
	public static SoftReferenceCacheManager getInstance(){
		if (instance == null) {
			instance = new SoftReferenceCacheManager();
		}
		return instance;
	}
	/** 软引用缓存 */  
	private Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/** 
	 * 加入缓存 
	 * @param key
	 * @param softBitmap 
	 */  
	public void put(String key, Bitmap softBitmap) {   
		SoftReference<Bitmap> reference = new SoftReference<Bitmap>(softBitmap);   
		// A repeated key replaces the earlier reference.
		cache.put(key, reference);   
	}
}
