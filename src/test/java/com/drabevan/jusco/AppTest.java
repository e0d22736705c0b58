/*
 * Base of the Robolectric tests. It starts the stub API server once as the proxy and pauses the
 * choreographer, so frames move only when frames() idles the main looper. Its helpers start
 * screens, click views or list rows, and return the intent of the screen started next. Tests chain
 * them: a click yields an intent, open starts the screen that intent names, and list waits for
 * rows fetched in the background. count queries the app's own database to check what the screens
 * stored.
 */
package com.drabevan.jusco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.R;
import com.drabevan.stubs.StubApiServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Runs the app in Robolectric against the stub API server, as its users reach it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static boolean serverStarted;

	@BeforeClass
	public static void startServer() throws Exception {
		if (!serverStarted) {
			StubApiServer.startAsProxy();
			serverStarted = true;
		}
	}

	/** Frames follow the clock, as on a device, so the home screen's endless animations can idle. */
	@Before
	public void frameByClock() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * setup drives create, start, post-create, resume and visible, so the returned screen is fully
	 * shown.
	 */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs open and fails if it made an HTTP request on the main thread, where it would freeze the screen. */
	static <T> T offMainThread(Callable<T> open) throws Exception {
		// Every URL connection asks the default ProxySelector for a route, so wrapping it sees the
		// calling thread of each HTTP request without changing where the request goes.
		final ProxySelector stub = ProxySelector.getDefault();
		final Thread main = Thread.currentThread();
		// An array so the anonymous selector can write to it; the |= keeps it true once any
		// request came from the main thread.
		final boolean[] onMain = { false };
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				onMain[0] |= Thread.currentThread() == main;
				return stub.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				stub.connectFailed(uri, address, e);
			}
		});
		try {
			T screen = open.call();
			Assert.assertFalse("HTTP request on the main thread", onMain[0]);
			return screen;
		} finally {
			// Restored even when open or the assertion throws, so later tests see the selector
			// from before.
			ProxySelector.setDefault(stub);
		}
	}

	/** Starts the screen that an intent names, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must carry an explicit component; the unchecked cast relies on the caller's T
		// matching that class.
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Clicks a view and returns the intent of the screen that this started, if any. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// frames(15) runs exactly one frame, which lets posted work and click handlers finish
		// before the started intent is read.
		frames(15);
		// getNextStartedActivity removes the intent it returns, so the next call gives the one
		// started after it, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent clickRow(Activity activity, int id, int position) {
		// Calls the list's item listener directly with the position as both position and id; the
		// row view passed is null.
		list(activity, id).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A list screen's list, once the rows that it fetches off the main thread are in (5 s at most). */
	static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Polls up to 500 times with 10 ms sleeps, about 5 s. Each sleep gives the background
		// fetch real time, and each frame runs whatever it posted to the main looper. A list that
		// still has no adapter is returned as it is.
		for (int wait = 0; list.getAdapter() == null && wait < 500; wait++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			frames(15);
		}
		return list;
	}

	static int rows(Activity activity, int id) {
		return list(activity, id).getAdapter().getCount();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Lets the clock run, a frame each 15 ms. */
	static void frames(long millis) {
		// Rounds up to whole frames: 15 runs one frame, 16 runs two, and 13500 runs 900.
		for (long t = 0; t < millis; t += 15) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		}
	}

	static Intent section(String catID, String sectionName) {
		return new Intent().putExtra("catID", catID).putExtra("sectionName", sectionName);
	}

	/** The banner intent of a row of the first promotion section, as its list builds it. */
	static Intent promotion(int row) {
		// The home screen is started first because its first launch creates the collection table
		// that save and count use; the first promotion section is catID "1".
		start(MainActivity.class, new Intent());
		return clickRow(start(NewPromotionItemsActivity.class, section("1", "本週推介")), R.id.lvPromotions, row);
	}

	/** Saves a promotion to the collection from its banner. */
	static void save(Intent banner) {
		click(start(NewPromotionBannerActivity.class, banner), R.id.tbSave);
	}

	/** How many rows of the app's database a query gives. */
	static int count(String sql, String... args) {
		// Opens the database by the same name the screens use; mode 0 is private mode.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Jusco", 0, null);
		Cursor cursor = db.rawQuery(sql, args);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
}
