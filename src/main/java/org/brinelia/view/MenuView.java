/*
 * Draws a menu as a column of rows under a title bar and turns pointer and key input into
 * scrolling, row clicks and main-menu actions. menu, scroll, pressed, toolbar and messageBox are
 * the shared state. render, slide, listImage and redraw are synchronized on the view, as is the
 * swap inside change, so a UI-thread redraw never meets a half-swapped menu. renderRows records
 * each row's y, which redraw relies on, while itemAt recomputes positions from scroll. Drawing
 * happens only while the display shows this view.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.menu.set.LibraryMenu;
import org.brinelia.menu.set.SettingsMenu;
import org.brinelia.objects.Button;
import org.brinelia.utils.Font;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.components.ToolBar;
import org.mitatia.R;

/**
 * Menu screen: a title bar over the rows of the current menu, scrolled by dragging. Input goes to
 * the message box first, then to the main-menu toolbar, then to the rows. The display is kept
 * while another view is shown, so getDisplay() stays valid.
 */
public class MenuView implements Viewable {
	private static final int BACKGROUND = 0xFFEEEEEE;

	private BaseDisplay display;
	private Menu menu;
	private MessageBox messageBox;
	private ToolBar toolbar;
	private MenuItem pressed;
	/**
	 * Pixels the rows are moved up, kept between 0 and maxScroll().
	 */
	private int scroll;
	/**
	 * Last pointer y, so each drag moves the rows by the distance since the previous event.
	 */
	private int lastY;
	private int titleHeight = DensityManager.getIconSize();
	private TextPaint titleFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (DensityManager.getIconSize() * 0.4));

	public MenuView() {
		titleFont.setColor(Color.WHITE);
	}

	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	public BaseDisplay getDisplay() {
		return display;
	}

	public int getWidth() {
		return display.getDisplayWidth();
	}

	public int getHeight() {
		return display.getDisplayHeight();
	}

	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x, y, width, height);
	}

	/**
	 * Rows take the current width; the scroll is kept within the menu.
	 */
	public void show() throws Exception {
		if (menu != null) {
			for (MenuItem item : menu.getItems())
				item.setWidth(getWidth());
		}
		// Example: rows of 900 px total in an 800 px view with an 80 px title allow 900 - 720 =
		// 180 px of scroll.
		scroll = Math.max(0, Math.min(scroll, maxScroll()));
	}

	/**
	 * The toolbar and the pressed row are dropped; the display stays.
	 */
	public void hide() {
		toolbar = null;
		deselect();
	}

	public void ready() {
	}

	public void sizeChanged() throws Exception {
		// The toolbar was laid out for the old width, so it is dropped. A shown box goes through
		// showMessageBox again, which calls its show(display) and repaints.
		toolbar = null;
		show();
		if (messageBox != null)
			showMessageBox(messageBox);
		else
			repaint();
	}

	public void setMenu(Menu menu) throws Exception {
		change(menu, 0, false);
	}

	public void nextMenu(Menu menu) throws Exception {
		change(menu, 1, false);
	}

	public void previousMenu(Menu menu) throws Exception {
		change(menu, -1, false);
	}

	/**
	 * Replaces the menu in place, keeping the scroll where it can.
	 */
	public void updateMenu(Menu menu) throws Exception {
		change(menu, 0, true);
	}

	/**
	 * May be called from the parser thread: the row is redrawn on the UI thread.
	 */
	public void updateMenuItem(final MenuItem item) throws Exception {
		// Posted rather than run, so the caller continues at once and redraw's checks decide later
		// whether anything is drawn.
		Brinelia.context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					redraw(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * direction 1 slides the new menu in from the right, -1 from the left, 0 switches at once. The
	 * rows of the dropped menu are destroyed.
	 */
	private void change(Menu newMenu, int direction, boolean keepScroll) throws Exception {
		Menu old = menu;
		// Taken before the swap, because afterwards renderRows draws the new menu. No snapshot
		// means no slide, as for direction 0 or while another view is shown.
		Bitmap from = direction != 0 && old != null && isShown() ? listImage() : null;
		synchronized (this) {
			deselect();
			menu = newMenu;
			// updateMenu keeps the old scroll; show() below then clamps it to the new menu's
			// height.
			if (!keepScroll)
				scroll = 0;
			show();
		}
		// Rows are destroyed only when the menu really changes, so updateMenu with the same Menu
		// keeps them.
		if (old != null && old != newMenu) {
			for (MenuItem item : old.getItems())
				item.destroy();
		}
		if (from != null)
			slide(from, listImage(), direction);
		repaint();
	}

	private synchronized void slide(Bitmap from, Bitmap to, int direction) throws Exception {
		int speed = 1;
		try {
			// Pause per frame in milliseconds; 1 is used when settings can't be read.
			speed = SettingsManager.instance.getSettings().animationSpeed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderTitle();
		// The largest steps first, so the slide slows down at the end.
		int[] steps = Utils.getFastScrollSteps(getWidth());
		int shift = 0;
		for (int i = steps.length - 1; i >= 0; i--) {
			shift += steps[i];
			// direction 1 moves the old rows left by shift and brings the new ones in from the
			// right at width - shift; -1 mirrors this.
			display.drawImage(from, -direction * shift, titleHeight);
			display.drawImage(to, direction * (getWidth() - shift), titleHeight);
			display.flushGraphics();
			// Runs on the calling thread while holding the view's lock, so renders from other
			// threads wait until the slide ends.
			Thread.sleep(speed);
		}
	}

	private boolean isShown() {
		return display != null && display.getViewable() == this;
	}

	private void repaint() throws Exception {
		if (isShown()) {
			render();
			display.flushGraphics();
		}
	}

	public synchronized void render() throws Exception {
		if (!isShown())
			return;
		// Rows are clipped to the area below the title bar; the title, toolbar and box are then
		// drawn over them in that order.
		display.rememberClip();
		display.setClip(0, titleHeight, getWidth(), getHeight());
		renderRows(display.getCanvas());
		display.rollbackClip();
		renderTitle();
		if (toolbar != null)
			toolbar.render();
		if (messageBox != null)
			messageBox.render(display);
	}

	/**
	 * Lays the rows out below the title bar, shifted by the scroll, and draws the visible ones.
	 */
	private void renderRows(Canvas c) throws Exception {
		Paint p = new Paint();
		p.setColor(BACKGROUND);
		c.drawRect(0, titleHeight, getWidth(), getHeight(), p);
		if (menu == null)
			return;
		// The first row starts scroll pixels above the title bar's bottom. Only rows overlapping
		// the area below the bar are drawn, but every row gets its y.
		int y = titleHeight - scroll;
		for (MenuItem item : menu.getItems()) {
			item.setY(y);
			if (y + item.getHeight() > titleHeight && y < getHeight())
				item.render(c);
			y += item.getHeight();
		}
	}

	private void renderTitle() {
		display.fillRect(0, 0, getWidth(), titleHeight, 0xFF0F72D0);
		display.drawLine(0, titleHeight - 1, getWidth(), titleHeight - 1, 0xFF0252BA);
		if (menu != null && menu.getTitle() != null) {
			display.drawString(Utils.cutText(menu.getTitle(), titleFont, getWidth() - 20), 10, (int) ((titleHeight - titleFont.getTextSize()) / 2), titleFont);
		}
	}

	/**
	 * The rows area of the current menu as an image, for the slide.
	 */
	private synchronized Bitmap listImage() throws Exception {
		Bitmap image = Bitmap.createBitmap(getWidth(), getHeight() - titleHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(image);
		// Shifted up so the row at titleHeight lands at the image's top.
		c.translate(0, -titleHeight);
		renderRows(c);
		return image;
	}

	private synchronized void redraw(MenuItem item) throws Exception {
		// Overlays and rows out of sight are left to the next full render.
		if (!isShown() || menu == null || !menu.getItems().contains(item) || messageBox != null || toolbar != null)
			return;
		int y = item.getY();
		// Rows entirely under the title bar or below the screen are skipped; the flush covers only
		// this row's strip.
		if (y + item.getHeight() <= titleHeight || y >= getHeight())
			return;
		display.rememberClip();
		display.setClip(0, titleHeight, getWidth(), getHeight());
		item.render(display.getCanvas());
		display.rollbackClip();
		display.flushGraphics(0, y, getWidth(), item.getHeight());
	}

	private int maxScroll() {
		if (menu == null)
			return 0;
		int height = 0;
		for (MenuItem item : menu.getItems())
			height += item.getHeight();
		return Math.max(0, height - (getHeight() - titleHeight));
	}

	private MenuItem itemAt(int y) {
		if (menu == null || y < titleHeight)
			return null;
		// Example: titleHeight 80, scroll 30 and rows 100 high put the first row at 50..149 and
		// the second at 150..249, so y = 150 hits the second.
		int top = titleHeight - scroll;
		for (MenuItem item : menu.getItems()) {
			if (y >= top && y < top + item.getHeight())
				return item;
			top += item.getHeight();
		}
		return null;
	}

	private void deselect() {
		if (pressed != null) {
			pressed.setSelected(false);
			pressed = null;
		}
	}

	public void pointerPressed(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
		} else if (toolbar != null) {
			toolbar.pointerPressed(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else {
			lastY = y;
			pressed = itemAt(y);
			if (pressed != null) {
				pressed.setSelected(true);
				repaint();
			}
		}
	}

	public void pointerDragged(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
		} else if (toolbar != null) {
			toolbar.pointerDragged(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else {
			// A drag drops the pressed highlight.
			deselect();
			// Moving the finger up, for example from y 300 to 280, adds 20 to scroll, clamped to
			// 0..maxScroll().
			scroll = Math.max(0, Math.min(scroll + lastY - y, maxScroll()));
			lastY = y;
			repaint();
		}
	}

	public void pointerReleased(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerReleased(display, x, y);
		} else if (toolbar != null) {
			toolbar.pointerReleased(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else if (pressed != null) {
			deselect();
			repaint();
		}
	}

	public void hold(int x, int y) throws Exception {
	}

	/**
	 * A tap in the toolbar strip goes to the toolbar and a tap below it hides it; otherwise the
	 * row under the tap runs its click.
	 */
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(display, x, y);
		} else if (toolbar != null) {
			if (y < toolbar.height) {
				toolbar.click(x, y);
				// Checked again: the buttons hide the toolbar.
				if (toolbar != null) {
					toolbar.render();
					display.flushGraphics(0, 0, getWidth(), toolbar.height);
				}
			} else {
				hideToolbar();
			}
		} else {
			// The row is found again from y rather than taken from pressed, which press, drag or
			// release may already have cleared.
			MenuItem item = itemAt(y);
			if (item != null)
				item.click(x, y);
		}
	}

	/**
	 * Back closes the box or the toolbar, else runs the menu's back event, and on the root menu
	 * asks to exit. Menu shows or hides the main menu.
	 */
	public void keyPressed(int keyCode) throws Exception {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (messageBox != null) {
				hideMessageBox();
			} else if (toolbar != null) {
				hideToolbar();
			} else if (menu != null && menu.getBackEvent() != null) {
				menu.getBackEvent().execute();
			} else {
				askExit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && messageBox == null) {
			if (toolbar == null)
				showToolbar();
			else
				hideToolbar();
		}
	}

	/**
	 * Any current box is dropped first; the new one takes the input until it closes.
	 */
	public void showMessageBox(MessageBox messageBox) throws Exception {
		hideMessageBox();
		// The old box is dropped and repainted away first. The new one is stored only after its
		// show(display) returns, so an exception there leaves no box.
		messageBox.show(display);
		this.messageBox = messageBox;
		repaint();
	}

	public void hideMessageBox() throws Exception {
		messageBox = null;
		repaint();
	}

	private void showToolbar() throws Exception {
		final MenuView view = this;
		// Shared by the library button and the settings menu, which receives it as an argument.
		// The library slides in from the left, settings from the right.
		final Event library = new Event() {
			public void execute() throws Exception {
				previousMenu(new LibraryMenu().getMenuForBooks(LibraryManager.instance.getAllBooks(), view, null));
			}
		};
		List<Button> set = new ArrayList<Button>();
		set.add(newButton(R.drawable.library_menu, library));
		set.add(newButton(R.drawable.settings_menu, new Event() {
			public void execute() throws Exception {
				nextMenu(new SettingsMenu().getSettingsMenu(view, library));
			}
		}));
		set.add(newButton(R.drawable.brinelia_menu, new Event() {
			public void execute() throws Exception {
				display.setViewable(new InfoView(view), true, 500);
			}
		}));
		set.add(newButton(R.drawable.exit_menu, new Event() {
			public void execute() throws Exception {
				askExit();
			}
		}));
		// A new toolbar is built on every show, at the current width.
		toolbar = new ToolBar(display);
		toolbar.setWidth(getWidth());
		toolbar.newSet(set);
		repaint();
	}

	/**
	 * A main-menu button: it hides the toolbar, then runs its action.
	 */
	private Button newButton(int image, final Event action) throws Exception {
		Button button = new Button();
		button.setImage(UI.getImage(image));
		button.onClick = new Event() {
			public void execute() throws Exception {
				// Cleared before the action, so a menu change it starts repaints without the
				// toolbar, and click() then skips redrawing it.
				toolbar = null;
				action.execute();
			}
		};
		return button;
	}

	private void hideToolbar() throws Exception {
		toolbar = null;
		repaint();
	}

	private void askExit() throws Exception {
		// Yes closes the app through the display; No is given text only.
		MessageBox box = new MessageBox(this);
		box.setTitle(I18N.get(R.string.exitApplication));
		box.setText(I18N.get(R.string.exitAppMessage));
		box.setButtonText1(I18N.get(R.string.yes));
		box.setButtonClick1(new Event() {
			public void execute() throws Exception {
				display.closeApp();
			}
		});
		box.setButtonText2(I18N.get(R.string.no));
		showMessageBox(box);
	}
}
