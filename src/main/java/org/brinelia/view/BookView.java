/*
 * A book reading screen that sends each touch and key event to the topmost layer showing: the
 * message box, then the twister menu, then the word selector, then the toolbar, and otherwise the
 * book renderer. The nullable fields messageBox, twister, selector and toolbar are the shared
 * state: a non-null field means that layer is on screen and takes the input. Drawing goes renderer
 * page first, then the status bar at the bottom, then any overlay, and display.flushGraphics
 * pushes the result to the screen. setBaseDispaly must run before show, sizeChanged or render.
 * close switches back to previousView and runs closeEvent.
 */
package org.brinelia.view;

import android.text.InputType;
import android.view.KeyEvent;

import java.net.URLEncoder;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.components.Word;
import org.brinelia.managers.I18N;
import org.brinelia.managers.RotateManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.TextSearchManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.ReturnEvent;
import org.brinelia.objects.Button;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.components.BookViewStatus;
import org.brinelia.view.components.InputDialog;
import org.brinelia.view.components.InputDialogEvent;
import org.brinelia.view.components.ToolBar;
import org.brinelia.view.components.ToolBarSet;
import org.brinelia.view.components.Twister;
import org.brinelia.view.components.TwisterMenuSet;
import org.brinelia.view.selector.Selector;
import org.mitatia.R;

public class BookView implements Viewable {

	/**
	 * Every draw and flush goes through this display. It is null until setBaseDispaly, which is
	 * why render checks it.
	 */
	private BaseDisplay display;
	private MessageBox messageBox;
	private Selector selector;
	/**
	 * Created only in sizeChanged, so it stays null until the first size change; renderStatusBar
	 * and fastRender check for that.
	 */
	private BookViewStatus status;
	/**
	 * Non-null while the toolbar strip is shown at the top. Its height limits the partial flushes
	 * and the click test in click.
	 */
	private ToolBar toolbar;
	private Twister twister;
	private BookSourceRenderer renderer;
	private Viewable previousView;
	private Event closeEvent;

	public BookView(BookSourceRenderer renderer, Viewable previousView,
			Event closeEvent) {
		super();
		this.renderer = renderer;
		this.previousView = previousView;
		this.closeEvent = closeEvent;
	}

	/**
	 * The status bar is rebuilt at the new width and pinned to the bottom, and the page gets the
	 * rest of the height. For example, an 800px screen with a 40px status bar puts the bar at
	 * y=760 and sizes the page at 760. The toolbar is dropped because it was laid out for the old
	 * width. A message box is shown again because render drew the page over it.
	 */
	public void sizeChanged() throws Exception {
		getHeight();
		status = new BookViewStatus(display, getWidth(),
				BookViewStatus.STATUS_SMALL);
		status.x = 0;
		status.y = getHeight() - status.height;
		int height = getHeight() - status.height;
		toolbar = null;
		renderer.setWidth(getWidth());
		renderer.setHeight(height);
		renderer.restoreFirstLine();
		renderStatusBar();
		renderer.render();
		renderStatusBar();
		if (messageBoxOnScreen())
			showMessageBox(messageBox);
		display.flushGraphics();
	}

	/**
	 * In the toolbar path only the strip from 0 to toolbar.height is flushed. In the selector path
	 * the page and status bar are redrawn before the selector, so the selector is painted over a
	 * fresh page. Presses are ignored while a twister is open.
	 */
	public void pointerPressed(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
		} else {
			if (twister == null) {
				if (selector == null) {
					if (toolbar != null) {
						toolbar.pointerPressed(x, y);
						toolbar.render();
						display.flushGraphics(0, 0, getWidth(), toolbar.height);
					} else {
						renderer.pointerPressed(x, y);
						renderStatusBar();
						display.flushGraphics();
					}
				} else {
					renderer.render();
					status.flush();
					selector.pointerPressed(x, y);
					selector.render(display);
					display.flushGraphics();
				}
			}
		}
	}

	/**
	 * The read position is passed as a percentage from 0 to 100; a fraction of 0.25 becomes 25.0.
	 * When the renderer refuses a status bar, the bar is cleared instead.
	 */
	public void renderStatusBar() throws Exception {
		if (status != null) {
			if (renderer.canRenderStatusBar()) {
				status.setReadPosition(getPercentPosition());
				status.render();
			} else {
				status.clear();
			}
		}
	}

	/**
	 * Uses the same dispatch order as pointerPressed. In the plain renderer path the status bar is
	 * only flushed and not recomputed.
	 */
	public void pointerDragged(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
		} else {
			if (twister == null) {
				if (selector == null) {
					if (toolbar != null) {
						toolbar.pointerDragged(x, y);
						toolbar.render();
						display.flushGraphics(0, 0, getWidth(), toolbar.height);
					} else {
						renderer.pointerDragged(x, y);
						if (status != null) {
							status.flush();
						}
						display.flushGraphics();
					}
				} else {
					renderer.render();
					status.flush();
					selector.pointerDraged(x, y);
					selector.render(display);
					display.flushGraphics();
				}
			}
		}
	}

	/**
	 * After a drag, the selector is synced with the renderer's first and last selected words
	 * before it is redrawn.
	 */
	public void pointerReleased(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerReleased(display, x, y);
		} else {
			if (twister == null) {
				if (selector == null) {
					if (toolbar != null) {
						toolbar.pointerReleased(x, y);
						toolbar.render();
						display.flushGraphics(0, 0, getWidth(), toolbar.height);
					} else {
						renderer.pointerReleased(x, y);
						renderStatusBar();
						display.flushGraphics();
					}
				} else {
					renderer.render();
					status.flush();
					selector.setSelectedWords(renderer.getFirstSelectedWord(),
							renderer.getLastSelectedWord());
					selector.render(display);
					display.flushGraphics();
				}
			}
		}
	}

	/**
	 * Closes the renderer and drops it along with the toolbar and status bar.
	 */
	public void hide() {
		renderer.close();
		renderer = null;
		toolbar = null;
		status = null;
	}

	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	/**
	 * Applies the saved book rotation. On failure, close returns to the previous view and rethrows
	 * the error.
	 */
	public void show() throws Exception {
		try {
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateBook);
		} catch (Exception ex) {
			close(ex);
		}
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
	 * Unlike the pointer methods, clicks do reach an open twister. With the toolbar shown, a click
	 * above toolbar.height goes to the toolbar and any click below it hides the toolbar.
	 */
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(display, x, y);
		} else if (twister != null)
			twister.click(x, y);
		else if (selector != null) {
			renderer.render();
			status.flush();
			selector.click(x, y);
			selector.render(display);
			display.flushGraphics();
		} else {
			if (toolbar != null) {
				if (y < toolbar.height) {
					toolbar.click(x, y);
					// Checked again because toolbar can be null once the click has run.
					if (toolbar != null) {
						toolbar.render();
						flushGraphics(0, 0, getWidth(), toolbar.height);
					}
				} else {
					hideToolbar();
				}
			} else {
				renderer.click(x, y);
			}
		}
	}

	/**
	 * A new toolbar is built each time with the base button set, which receives this view. The
	 * whole screen is flushed.
	 */
	private void showToolbar() throws Exception {
		toolbar = new ToolBar(display);
		toolbar.setWidth(getWidth());
		toolbar.newSet(ToolBarSet.getBaseSet(this));
		toolbar.render();
		display.flushGraphics();
	}

	/**
	 * renderer.flush repaints the page over the area the toolbar covered.
	 */
	public void hideToolbar() throws Exception {
		toolbar = null;
		renderer.flush();
		display.flushGraphics();
	}

	/**
	 * Needs the toolbar to be shown, because toolbar is used without a null check.
	 */
	public void newToolbarMenu(List<Button> buttons) throws Exception {
		toolbar.nextSet(buttons);
	}

	public void hold(int x, int y) throws Exception {
		if (messageBox == null) {
			if (twister == null) {
				if (toolbar == null) {
					if (selector == null) {
						Word word = renderer.getWordForPointer(x, y);
						if (word != null) {
							if (word.link != null) {
								word.selected = true;
								renderer.render();
								fastRender();
								display.flushGraphics();
								if (word.link.href.contains("http://") || word.link.href.contains("https://")) {
									Brinelia.openURL(word.link.href);
									word.selected = false;
								} else {
									display.executeLongoperation(new ReturnEvent(){
										public Object execute() throws Exception {
											renderer.jumpTo(word.link);
											fastRender();
											display.flushGraphics();
											word.selected = false;
											return null;
										}
									});
								}
							} else {
								word.selected = true;
								selector = new Selector(this, word);
								renderer.render();
								selector.render(display);
								display.flushGraphics();
							}
						}
					} else {
						fastRender();
						display.flushGraphics();
						twister = new Twister(this);
						twister.showMenu(TwisterMenuSet.getSelectionMenu(this),
								null, x, y);
					}
				}
			}
		}
	}

	private String getSelectedText() throws Exception {
		return renderer.getSelectedText();
	}

	public void keyReleased(int keycode) {
	}

	public BaseDisplay getDisplay() {
		return display;
	}

	/**
	 * The renderer's fractional position for the current read position, scaled by 100.
	 */
	private double getPercentPosition() {
		return renderer.getPercentValueOfPosition(renderer.getReadPosition()) * 100;
	}

	/**
	 * The back key unwinds one layer at a time: the selection or menu, then text search, then the
	 * toolbar, then the message box, and only then the view is closed. The menu key toggles the
	 * toolbar.
	 */
	public void keyPressed(int keyCode) throws Exception {
		// back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selector != null || twister != null) {
				hideSelectedMenu();
				render();
				display.flushGraphics();
			} else if (renderer.isInTextSearchMode()) {
				renderer.stopSearch();
				render();
				display.flushGraphics();
			} else {
				if (toolbar != null) {
					hideToolbar();
				} else if (messageBoxOnScreen()) {
					hideMessageBox();
					display.flushGraphics();
				} else {
					close(null);
				}
			}
		// menu key
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (toolbar == null) {
				showToolbar();
			} else {
				hideToolbar();
			}
		} else {
			renderer.keyPressed(keyCode);
			renderStatusBar();
			display.flushGraphics();
		}
	}

	/**
	 * If setViewable throws, the rotation and closeEvent are skipped and the error is only
	 * printed. The exception passed in is then rethrown so the caller still sees it after the
	 * switch back.
	 */
	public void close(Exception ex) throws Exception {
		try {
			Brinelia.baseDisplay.setViewable(previousView, true, 500);
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateMenu);
			if (closeEvent != null) {
				closeEvent.execute();
			}
		} catch (Exception switchError) {
			System.out.println(switchError);
		}
		if (ex != null)
			throw ex;
	}

	/**
	 * The mode is also stored as the pagingMode setting and saved at once.
	 */
	public void changeMode(int mode) throws Exception {
		renderer.changeMode(mode);
		SettingsManager.instance.getSettings().pagingMode = mode;
		SettingsManager.instance.saveSettings();
	}

	public void addBookmark() throws Exception {
		renderer.addBookmark();
	}

	public void changeStyle() throws Exception {
		renderer.changeStyle();
	}

	public void selectRange(float fromX, float fromY, float toX, float toY,
			int holderPosition) throws Exception {
		renderer.selectRange(fromX, fromY, toX, toY, holderPosition);
	}

	/**
	 * The message box is drawn after the page so it stays on top.
	 */
	public void render() throws Exception {
		if (display != null) {
			fastRender();
			renderMessageBox();
		}
	}

	private void renderMessageBox() throws Exception {
		if (messageBox != null)
			messageBox.render(display);
	}

	/**
	 * Repaints the page and status bar but neither draws the message box nor flushes the display.
	 */
	public void fastRender() {
		renderer.flush();
		if (status != null)
			status.flush();
	}

	/**
	 * Clears both the selector and the twister, and deselects the words. The caller must flush.
	 */
	public void hideSelectedMenu() throws Exception {
		twister = null;
		selector = null;
		renderer.deselectAll();
		renderer.render();
	}

	public void ready() {
	}

	public void shareSelection() throws Exception {
		Brinelia.share(renderer.getBook().title, getSelectedText());
	}

	public void copySelectedtext() throws Exception {
		Brinelia.copyToClipboard(getSelectedText());
	}

	/**
	 * Needs an active selection, because the first selected word's position is stored with the
	 * quote.
	 */
	public void saveQuote() throws Exception {
		renderer.getBook().addQuote(getSelectedText(),
				renderer.getFirstSelectedWord().position);
	}

	public void openInWiki() throws Exception {
		String lang = this.renderer.getBook().lang;
		String url = "http://wikipedia.org/wiki/";
		if (lang != null && !lang.trim().equals(""))
			url = "http://" + lang + ".wikipedia.org/wiki/";
		Brinelia.openURL(url + URLEncoder.encode(getSelectedText()));
	}

	/**
	 * The dialog is prefilled with the selected text. On confirm the toolbar is hidden and the
	 * lowercased query is searched in the book. Hits are handed to the renderer and drawn; no hits
	 * shows a message box. A null or empty query only hides the toolbar.
	 */
	public void search() throws Exception {
		final String selectedText = getSelectedText();
		final BookView view = this;
		InputDialog.showDialog(
				I18N.get(R.string.search),
				"\u0420\u2019\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u0451\u0421\u201a\u0420\u00b5 \u0420\u00b7\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5",
				selectedText, InputType.TYPE_CLASS_TEXT, new InputDialogEvent() {
					public void execute(String query) throws Exception {
						hideToolbar();
						if (query!=null && !"".equals(query)) {
							TextSearchManager textSearchManager = new TextSearchManager();
							SearchResult searchResult = textSearchManager.search(renderer.getBook(),query.toLowerCase().toCharArray());
							if (searchResult.hasResults()){
								renderer.setSearchResult(searchResult);
								renderer.render();
								display.flushGraphics();
							}else{
								MessageBox box = new MessageBox(view);
								box.setTitle(I18N.get(R.string.noResultsFund));
								box.setText(I18N.get(R.string.noResultsFundFor,query.toLowerCase()));
								box.setButtonText1("OK");
								showMessageBox(box);
							}
						}
					}
				});
	}

	/**
	 * Any previous box is removed first. The new box is stored only after show, so render draws it
	 * over the page.
	 */
	public void showMessageBox(MessageBox messageBox) throws Exception {
		hideMessageBox();
		messageBox.show(display);
		this.messageBox = messageBox;
		render();
	}

	public void hideMessageBox() throws Exception {
		this.messageBox = null;
		render();
	}

	private boolean messageBoxOnScreen() {
		return messageBox != null;
	}

	/**
	 * The rotation is saved as the book setting before it is applied.
	 */
	public void rotate(int rotate) throws Exception {
		hideToolbar();
		SettingsManager.instance.getSettings().rotateBook = rotate;
		SettingsManager.instance.saveSettings();
		RotateManager.rotate(rotate);
	}

}
