/*
 * Finds the launcher activity through the package manager instead of naming it, so it follows
 * whatever the manifest marks as the launcher. The drawn decor view is written out as a file for a
 * person to look at.
 */
package com.sydedor.shopping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric: the manifest's launcher activity opens, its first load
 * finishes, and the screen is saved to target/start.png. Run with `mvn test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the intent, so the class is loaded by name and narrowed with
		// asSubclass before it is started.
		Activity activity = start(Activity.class.getClassLoader().loadClass(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher);

		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's size after layout. GraphicsMode NATIVE makes the draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/start.png");
		try {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closed in finally, so the file is released even if compress throws.
			out.close();
		}
		System.out.println("Saved the screen of " + launcher.getComponent().getShortClassName() + " to target/start.png");
	}
}
