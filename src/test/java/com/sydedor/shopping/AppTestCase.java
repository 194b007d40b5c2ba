/*
 * Base class for Robolectric tests of the app's activities. Tests start activities through launch,
 * which records each controller. Background AsyncTasks run inline, and idle drains the main looper
 * so posted work finishes before assertions. After each test the activities are torn down newest
 * first, and the helper reference taken by db() is released.
 */
package com.sydedor.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydedor.engine.android.controllers.BaseController;
import com.sydedor.shopping.dao.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's activities with their background tasks inline, and destroys them after each test
 * so that the database helper is released.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	private DatabaseHelper db;

	@Before
	public void runTasksInline() {
		// Makes AsyncTasks run on the calling thread, so a screen's loads finish during setup and
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void destroyActivities() {
		// Goes newest first, so an activity is torn down before the one that started it.
		// Activities that are already destroyed are skipped.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = controllers.get(i);
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		// OpenHelperManager counts the users of its helper, so only the one reference that db()
		// took is released here.
		if (db != null) {
			OpenHelperManager.releaseHelper();
		}
	}

	protected DatabaseHelper db() {
		if (db == null) {
			// Taken lazily, so tests that never touch the database add no helper user.
			db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		}
		return db;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent intent(Class<? extends Activity> activityClass, int state) {
		return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra(BaseController.STATE, state);
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return launch(activityClass, intent).get();
	}

	/**
	 * As start, handing back the ActivityController (e.g. for newIntent); destroyed after the test.
	 */
	protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		// Drains whatever setup posted to the main looper before the test looks at the screen.
		idle();
		return controller;
	}

	/**
	 * Starts the activity that from started last, as Android would.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class is resolved by name from the recorded intent, and the activity is started with
		// that same intent so its extras carry over.
		return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}
}
