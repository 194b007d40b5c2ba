package com.sydedor.engine.android.controllers;

/**
 * Receives a model loaded or saved off the main thread, back on the main thread.
 */
public interface OnModelLoadListener<T> {
	void onLoadComplete(T model);
}
