/*
 * Drives a Robolectric MainActivity like a user. start() seeds a battery broadcast, builds the
 * activity and waits out the splash. The touch, key and dialog helpers send input straight to
 * Brinelia.baseDisplay and then call settle, so background work and tasks posted to the main
 * looper can finish. Reflection helpers read private fields of the current Viewable, such as its
 * menu or renderer, and tapRow combines them with drag and tap to reach a menu row by its text.
 */
package org.brinelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DataStore;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.objects.book.Book;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.view.SplashView;
import org.brinelia.view.Viewable;
import org.mitatia.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays the device for the tests and the launcher: start, touches, keys, dialogs, time. */
public class App {

	/** The folder the app imports from, as Utils.getAppPath() names it. */
	public static File booksFolder() {
		// mkdirs makes sure the folder exists, so callers can write into it at once.
		File f = new File(Environment.getExternalStorageDirectory(), "Android/data/org.mitatia/files");
		f.mkdirs();
		return f;
	}

	/**
	 * Makes the next start a first install. DataStore keeps its handle in a static that outlives a
	 * test: it is closed and forgotten, so the next start opens a new database in this test's own
	 * (new) data folder.
	 */
	public static void freshInstall() throws Exception {
		if (DataStore.getWritableDatabase() != null) {
			DataStore.getWritableDatabase().close();
			DataStore.getReadableDatabase().close();
		}
		Field f = DataStore.class.getDeclaredField("inited");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	/** Starts MainActivity and waits until the splash has gone. */
	public static ActivityController<MainActivity> start() throws Exception {
		// A phone always has the sticky battery state that Brinelia.getBatteryCharge() reads.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Each settle(50) loops in 20 ms sleeps until at least 50 ms have passed, so this waits up
		// to 400 rounds for the splash to leave before one last 300 ms settle.
		for (int i = 0; i < 400 && viewable() instanceof SplashView; i++) {
			settle(50);
		}
		settle(300);
		return controller;
	}

	public static Viewable viewable() {
		return Brinelia.baseDisplay.getViewable();
	}

	/** Lets real time pass for background threads and runs what they posted to the main looper. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The do-while idles the looper at least once even for ms 0, and the final idle runs
		// anything posted during the last sleep.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		Brinelia.baseDisplay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle(300);
	}

	public static void longPress(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		settle(700);
		touch(MotionEvent.ACTION_UP, x, y);
		settle(300);
	}

	public static void drag(int x0, int y0, int x1, int y1) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves: dragging from y 260 to 80 sends y = 242, 224, ..., 80, with
			// 20 ms of settling after each.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			settle(20);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		settle(300);
	}

	public static void key(int code) throws Exception {
		Brinelia.baseDisplay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Brinelia.baseDisplay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(300);
	}

	/** Types into the open input dialog and presses OK. */
	public static void type(String text) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Only the first EditText found in the dialog's view tree gets the text.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);
	}

	/** Picks an item of the open list dialog. */
	public static void pick(int pos) throws Exception {
		find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, pos, pos);
		settle(300);
	}

	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: the view itself is checked before its children, and null means no match
		// anywhere below.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The screen as the display's own buffer shows it. */
	public static Bitmap screen() {
		View d = Brinelia.baseDisplay;
		// When the display reports no size, a 320 by 470 bitmap is used instead.
		Bitmap b = Bitmap.createBitmap(d.getWidth() > 0 ? d.getWidth() : 320, d.getHeight() > 0 ? d.getHeight() : 470,
				Bitmap.Config.ARGB_8888);
		Brinelia.baseDisplay.onDraw(new Canvas(b));
		return b;
	}

	/** Waits until n books of the library are readable (status 1). */
	public static void waitParsed(int n) throws Exception {
		for (int i = 0; i < 300; i++) {
			int ready = 0;
			for (Book b : LibraryManager.instance.getAllBooks()) {
				ready += b.getStatus() == 1 ? 1 : 0;
			}
			// The count must equal n exactly; after 300 rounds of 100 ms the wait fails with an
			// AssertionError.
			if (ready == n) {
				return;
			}
			settle(100);
		}
		throw new AssertionError("books not parsed");
	}

	/** The value of a private field, declared in the object's class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				// The nearest class declaring the name wins, so a subclass field hides a
				// superclass field of the same name.
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The menu the current MenuView shows. */
	public static Menu menu() throws Exception {
		return field(viewable(), "menu");
	}

	/** The renderer of the current BookView. */
	public static BookSourceRenderer renderer() throws Exception {
		return field(viewable(), "renderer");
	}

	/** The texts of the current menu's rows: a Label's text, else the item's own string. */
	public static List<String> rows() throws Exception {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu().getItems()) {
			texts.add(item instanceof Label ? ((Label) item).getText() : item.toString());
		}
		return texts;
	}

	public static MenuItem row(String text) throws Exception {
		// When no row has the text, indexOf gives -1 and get throws.
		return menu().getItems().get(rows().indexOf(text));
	}

	/** Taps the row with the text, first dragging the list until the row is in sight. */
	public static void tapRow(String text) throws Exception {
		MenuItem item = row(text);
		for (int i = 0; i < 10; i++) {
			int y = item.getY() + item.getHeight() / 2;
			// Rows whose centre lies between 60 and 450 count as in sight. Otherwise the finger
			// drags from 260 up to 80 when the row is lower, or down to 440 when higher, and the
			// row's y is read again.
			if (y > 60 && y < 450) {
				tap(160, y);
				return;
			}
			drag(160, 260, 160, y > 260 ? 80 : 440);
		}
		throw new AssertionError(text + " not reached");
	}
}
