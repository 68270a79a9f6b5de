/*
 * Boots the reader UI inside a host Activity and holds it in static fields for the rest of the
 * program. start loads properties, makes the window full-screen, title-less and portrait, and
 * initialises density, the data store, UI resources, light control and the library before it
 * builds the shared BaseDisplay. In standalone mode a splash screen runs resource preparation and
 * then launchMenu; otherwise launchMenu runs at once. launchMenu reopens the last read book at its
 * saved position, or shows the library menu when there is none. The static helpers for toasts,
 * battery level, clipboard, sharing, URLs and mail all use the stored activity, so an instance
 * must have been constructed first.
 */
package org.brinelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.Toast;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.brinelia.managers.AdManager;
import org.brinelia.managers.AdvertisementListener;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.LightManager;
import org.brinelia.managers.PrepareResourceManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.set.BookMenu;
import org.brinelia.menu.set.LibraryMenu;
import org.brinelia.objects.book.Book;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;
import org.brinelia.view.MenuView;
import org.brinelia.view.SplashView;

public class Brinelia {

	/**
	 * The one display that every view is placed into. start sets it, and ImageBlock reads its
	 * width to scale images.
	 */
	public static BaseDisplay baseDisplay;

	/**
	 * Last computed battery percentage. It stays 0 until a read succeeds.
	 */
	private static int batteryCharge;

	/**
	 * Starting at 0 makes the first getBatteryCharge call always read the battery, because current
	 * minus 0 exceeds 60000.
	 */
	private static long batteryChargeTimeTaken = 0;

	/**
	 * Static but assigned through the constructor, so constructing a second instance replaces the
	 * activity for every static helper.
	 */
	public static Activity context;

	public static SensorManager sensorManager;

	/**
	 * When true, the splash screen is shown before the menu. When false, the menu opens at once.
	 */
	private boolean standalone = true;

	/**
	 * Only stores the activity. No window or manager setup happens until start.
	 */
	public Brinelia(Activity activity) {
		this.context = activity;
	}

	public void start() {
		BrineliaProperties.load(context);
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android needs window features to be requested before any content view is set, and that
		// happens only at the end of start, in loadAdView or loadBaseView.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen metrics go to DensityManager before any view or UI object is built.
		DensityManager.init(dm);

		I18N.context = context;
		// A failure in any step below skips all the steps after it. The exception is only printed,
		// so the activity may be left with no content view.
		try {
			DataStore.init(context);
			UI.init(context.getResources());
			LightManager.init(context.getWindow());

			// The library must be loaded before launchMenu asks it for the last read book.
			LibraryManager.instance.load();

			baseDisplay = new BaseDisplay(context);

			if (standalone) {
				SplashView splash = new SplashView(new Event() {
					public void execute() throws Exception {
						new PrepareResourceManager().process();
						launchMenu();
					}
				});
				baseDisplay.setViewable(splash, true, 500);
			} else {
				launchMenu();
			}

			// The content view is set only after the splash screen or menu has been placed on
			// baseDisplay.
			if (BrineliaProperties.showAd) {
				loadAdView();
			} else {
				loadBaseView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadBaseView() {
		context.setContentView(baseDisplay);
		baseDisplay.requestFocus();
	}

	/**
	 * TableLayout stacks its children vertically, so the banner sits above the display.
	 */
	private void loadAdView() {
		AdView adView = new AdView(context, AdSize.BANNER, BrineliaProperties.publisherId);
		TableLayout table = new TableLayout(context);
		table.addView(adView);

		table.addView(baseDisplay);

		context.setContentView(table);

		baseDisplay.requestFocus();

		new AdManager(adView, new AdvertisementListener() {
			public void showAdvertisement(int width, int height) {
				// Shrinks the display by 48 on each call to make room for the banner; the width
				// and height passed in are ignored. hideAdvertisement leaves the size as it is.
				baseDisplay.setHeight(baseDisplay.getHeight() - 48);
			}

			public void hideAdvertisement() {
			}
		}).startAdvertisement();
	}

	/**
	 * With a last read book, the book opens at its bookmarked position. Its back action shows that
	 * book's menu, whose own back action lists every book in the library. Without one, the library
	 * menu is shown directly.
	 */
	public void launchMenu() throws Exception {
		final MenuView menuView = new MenuView();
		final Book book = LibraryManager.instance.getLastReadBook();
		if (book != null) {
			menuView.setBaseDispaly(baseDisplay);

			final Event libraryBackEvent = new Event() {
				public void execute() throws Exception {
					menuView.previousMenu(new LibraryMenu().getMenuForBooks(LibraryManager.instance
							.getAllBooks(), menuView, null));
				}
			};

			final Event bookBackEvent = new Event() {
				public void execute() throws Exception {
					menuView.updateMenu(new BookMenu().getBookMenu(menuView, libraryBackEvent,
							book));
				}
			};

			BookSourceRenderer renderer = new BookSourceRenderer(baseDisplay, book,
					BookmarkManager.instance.getLastReadPositionForBook(book));
			final BookView bookView = new BookView(renderer, menuView, bookBackEvent);
			baseDisplay.setViewable(bookView, true, 500);
		} else {
			baseDisplay.setViewable(menuView, true, 500);
			menuView.setMenu((new LibraryMenu().getMenuForBooks(LibraryManager.instance
					.getAllBooks(), menuView, null)));
		}

	}

	public static void showMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the battery at most once every 60 seconds and otherwise returns the cached value. If
	 * the level or scale is missing, the old value is kept and the next read still waits a full
	 * minute. Example: level 120 and scale 200 give 60.
	 */
	public static int getBatteryCharge() {
		long current = System.currentTimeMillis();

		if (current - batteryChargeTimeTaken > 60 * 1000) {
			batteryChargeTimeTaken = current;

			// Registering a null receiver returns the current sticky battery intent without
			// subscribing to updates.
			Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Held as double so the division is not integer division: level 50, scale 100 gives 50.
			double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			if (level >= 0 && scale > 0) {
				batteryCharge = (int) ((level / scale) * 100);
			}
		}

		return batteryCharge;
	}

	public static void copyToClipboard(String string) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard contents with the given text.
		clipboard.setText(string);

	}

	/**
	 * The subject is added only when it is non-null. The user picks the target app from a chooser.
	 */
	public static void share(String subject, String text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (subject != null) {
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");

		context.startActivity(Intent.createChooser(shareIntent, "Share with others"));
	}

	public static void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// startActivity throws ActivityNotFoundException if no installed app can view the URI.
		context.startActivity(intent);

	}

	public static void mailTo(String mail) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		// Passes the address as a one-element recipient array and starts the intent without a
		// chooser.
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
		context.startActivity(i);
	}

}
