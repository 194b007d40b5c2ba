/*
 * Shows an asset bitmap in an ImageView, taking it from the shared weak-reference cache when
 * present, otherwise decoding it on a background thread. loadIcon stores the view, context, sample
 * size and folder choice in fields that doInBackground and onPostExecute read later, so it must
 * run before the task executes. An AsyncTask instance can execute only once, so each icon load
 * needs a new task. The decoded bitmap is cached under its asset path, then set on the view on the
 * UI thread.
 */
package com.sydedor.shopping.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.sydedor.shopping.utils.IconsCacheDispatcher;

import java.io.IOException;

public class LoadIconTask extends AsyncTask<String, Void, Bitmap> {
	
	private ImageView imageView;
	private Context context;
	private int sampleSize;
	private boolean loadForList;

	@SuppressLint("NewApi")
	public void loadIcon(ImageView imageView, String iconName, int sampleSize, boolean loadForList, Context ctx) {
		// Icons are cached by their asset path: the list and the form sizes share a name.
		Bitmap icon = IconsCacheDispatcher.getIconFromCache((loadForList ? "icons-list" : "icons") + "/" + iconName);
		if (icon != null) {
			imageView.setImageBitmap(icon);
		} else {
			context = ctx;
			this.sampleSize = sampleSize;
			this.imageView = imageView;
			this.loadForList = loadForList;
			// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
			// lets several icons decode in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(THREAD_POOL_EXECUTOR, iconName);
			} else {
				execute(iconName);
			}
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and height; 1 or less keeps full size.
		bmpOpts.inSampleSize = sampleSize;
		try {			
			String path = (loadForList ? "icons-list" : "icons") + "/" + params[0];
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(path), null, bmpOpts);
			IconsCacheDispatcher.putIconToCache(path, bitmap);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When opening the asset fails, null is returned and onPostExecute sets a null bitmap on
		// the view.
		return null;
	}	
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView != null) { 
			try {
				imageView.setImageBitmap(result);
			} catch (Exception e) { }
		}
	}
}
