/*
 * Process-wide icon cache keyed by asset path that holds bitmaps through weak references, so the
 * collector may reclaim them and a reclaimed entry reads as null.
 */
package com.sydedor.shopping.utils;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconsCacheDispatcher {
	/**
	 * A concurrent map, because LoadIconTask writes from background threads while lookups happen
	 * in loadIcon.
	 */
	private static Map<String, WeakReference<Bitmap>> cache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();

	public static Bitmap getIconFromCache(String name) {
		WeakReference<Bitmap> ref = cache.get(name);
		return ref != null ? ref.get() : null;
	}
	
	public static void putIconToCache(String name, Bitmap bitmap) {
		cache.put(name, new WeakReference<Bitmap>(bitmap));
	}
}
