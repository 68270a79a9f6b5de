/*
 * Runs the app in Robolectric from system properties. books names a folder whose .epub files are
 * copied into the app's books folder. steps is a ';'-separated script such as
 * "tap:40,30;key:82;type:hello" that play turns into App calls. After the start and after each
 * step, report writes step-NN.png and one log line to the out folder and to standard output.
 * controller is kept in a field so that a restart step can replace it.
 */
package org.mitatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device for a person trying the app (see README): copies the books, starts
 * MainActivity, runs the steps and after each one writes a PNG of the screen and a line naming the
 * screen, the latest Toast, the latest started Intent and the clipboard text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private ActivityController<MainActivity> controller;

	@Test
	public void run() throws Exception {
		// Defaults to target/launcher when no out property is given.
		File out = new File(System.getProperty("out", "target/launcher"));
		out.mkdirs();
		File books = App.booksFolder();
		String from = System.getProperty("books", "");
		if (!from.isEmpty()) {
			for (File f : new File(from).listFiles((d, n) -> n.endsWith(".epub"))) {
				Files.copy(f.toPath(), new File(books, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Autoflush is on, so lines written before a failing step are already in steps.txt.
		try (PrintWriter log = new PrintWriter(new FileOutputStream(new File(out, "steps.txt")), true)) {
			controller = App.start();
			report(log, out, 0, "start");
			String steps = System.getProperty("steps", "");
			int n = 1;
			// An empty property yields no steps, rather than one empty step that would hit the
			// default case and throw.
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				play(step.trim(), books);
				report(log, out, n++, step.trim());
			}
		}
	}

	private void play(String step, File books) throws Exception {
		// The limit of 2 keeps any further colons inside the argument, which matters for type.
		String[] p = step.split(":", 2);
		String arg = p.length > 1 ? p[1] : "";
		int[] a = new int[4];
		String[] parts = arg.split(",");
		// Up to four comma-separated integers are parsed; anything not an integer becomes 0.
		// "drag:160,400,160,150" gives a = {160,400,160,150}. type is skipped so that its text
		// stays whole.
		for (int i = 0; i < parts.length && i < 4 && !p[0].equals("type"); i++) {
			a[i] = parts[i].matches("-?\\d+") ? Integer.parseInt(parts[i]) : 0;
		}
		switch (p[0]) {
		case "tap": App.tap(a[0], a[1]); break;
		case "long": App.longPress(a[0], a[1]); break;
		case "drag": App.drag(a[0], a[1], a[2], a[3]); break;
		case "key": App.key(a[0]); break;
		case "type": App.type(arg); break;
		case "pick": App.pick(a[0]); break;
		case "wait": App.settle(a[0]); break;
		// Takes the activity down the way Android would, then starts a new one.
		case "restart":
			controller.pause().stop().destroy();
			controller = App.start();
			break;
		case "delete": new File(books, arg).delete(); break;
		default: throw new IllegalArgumentException("unknown step " + step);
		}
		// Every step is followed by 300 ms of settling before the screen is captured.
		App.settle(300);
	}

	private void report(PrintWriter log, File out, int n, String step) throws Exception {
		try (FileOutputStream png = new FileOutputStream(new File(out, String.format("step-%02d.png", n)))) {
			App.screen().compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		// Peeking leaves the intent queued, so later lines keep showing it until something
		// consumes it.
		Intent intent = shadowOf(Brinelia.context).peekNextStartedActivity();
		ClipboardManager clip = (ClipboardManager) Brinelia.context.getSystemService(Context.CLIPBOARD_SERVICE);
		String line = String.format("%02d %s | screen=%s | toast=%s | intent=%s | clipboard=%s", n, step,
				App.viewable().getClass().getSimpleName(), ShadowToast.getTextOfLatestToast(),
				intent == null ? null : intent.toUri(0),
				clip.hasPrimaryClip() ? clip.getPrimaryClip().getItemAt(0).getText() : null);
		log.println(line);
		System.out.println(line);
	}
}
