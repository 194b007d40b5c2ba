/*
 * Supplies a gallery with every file name in the icons asset folder. The names are listed once,
 * when the adapter is built, and a failed listing is rethrown as IllegalStateException. Positions
 * serve as ids, and each cell's image is handed to LoadIconTask.
 */
package com.sydedor.shopping.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydedor.shopping.R;
import com.sydedor.shopping.tasks.LoadIconTask;

import java.io.IOException;

/**
 * The names of the icons in assets/icons; each cell shows its icon.
 */
public class IconsGalleryAdapter extends BaseAdapter {
	private final Context context;

	private final String[] iconNames;

	public IconsGalleryAdapter(Context context) {
		this.context = context;
		try {
			iconNames = context.getAssets().list("icons");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int getCount() {
		return iconNames.length;
	}

	@Override
	public Object getItem(int position) {
		return iconNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every call and convertView is not reused, so each call starts
		// its own icon load.
		View view = LayoutInflater.from(context).inflate(R.layout.icons_gallery_li, parent, false);
		ImageView icon = (ImageView) view.findViewById(R.id.icons_gallery_item);
		new LoadIconTask().loadIcon(icon, iconNames[position], 1, false, context);
		return view;
	}
}
