/*
 * Builds the menus for a single book: a main menu and submenus for its table of contents,
 * bookmarks, quotes and jump targets. Each submenu is reached from a label's click event. Each
 * builder gets the event that returns to its parent, and each builds its own back event for its
 * children. These back events are closures that call the builder again, so returning to a menu
 * shows the current bookmarks and quotes rather than a stale copy. Every way of reading ends in
 * openBook, which gets a Bookmark that either came from BookmarkManager or was built on the spot
 * with a position.
 */
package org.brinelia.menu.set;

import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.Input;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.Quote;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BookView;
import org.brinelia.view.MenuView;
import org.mitatia.R;

public class BookMenu {

	MenuView view = null;

	/**
	 * Builds the top menu for the book. Each item is added only when book.getStatus() is 1, so for
	 * any other status the menu has just its title and back event. The content, bookmarks and
	 * quotes items also need a non-empty list, and that check runs again on every rebuild.
	 */
	public Menu getBookMenu(final MenuView view, final Event backEvent, final Book book) throws Exception {
		this.view = view;

		Menu menu = new Menu(view);
		menu.setTitle(book.title);
		menu.setBackEvent(backEvent);

		// Shared by the submenus below. It rebuilds this menu from scratch, so an item whose list
		// was emptied by a deletion disappears when the user goes back.
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getBookMenu(view, backEvent, book));
			}
		};

		Label l = null;

		if (book.getStatus() == 1) {
			l = new Label();
			l.setText(I18N.get(R.string.read));
			l.setIcon(UI.getImage(R.drawable.open_book));

			// Fetched once, when the menu is built. The label comment and the position the click
			// opens both come from this value, and it may be null if the book has no last read
			// position.
			final Bookmark bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);

			if (bookmark != null) {
				// The percentage prefix is left out when the position is 0 or less, so the comment
				// becomes just the bookmark name.
				String percentPrefix = bookmark.percentagePosition > 0 ? (Utils.roundDouble(bookmark.percentagePosition, 2) + "% - ") : "";
				l.setComment(percentPrefix + bookmark.name);
			}

			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {

					// After reading, the book menu is rebuilt through updateMenu rather than
					// previousMenu, so the label shows the newly saved last read position.
					final Event bookBackEvent = new Event() {
						@Override
						public void execute() throws Exception {
							view.updateMenu(getBookMenu(view, backEvent, book));
						}
					};

					openBook(view, book, bookmark, bookBackEvent);
				}
			});
			menu.addMenuItem(l);

		}

		// Listed only when BookmarkManager returns at least one content entry for the book.
		if (book.getStatus() == 1
				&& BookmarkManager.instance.getContentForBook(book).size() > 0) {
			l = new Label();
			l.setText(I18N.get(R.string.content));
			l.setIcon(UI.getImage(R.drawable.content));
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					Menu contentMenu = getContentMenu(view, book, commonBackEvent);
					view.nextMenu(contentMenu);
				}
			});
			menu.addMenuItem(l);
		}

		if (book.getStatus() == 1
				&& BookmarkManager.instance.getBookmarksForBook(book).size() > 0) {
			l = new Label();
			l.setText(I18N.get(R.string.bookmarks));
			l.setIcon(UI.getImage(R.drawable.bookmarks));
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getBookmarksMenu(view, book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
		}

		if (book.getStatus() == 1 && book.getQuotes().size() > 0) {
			l = new Label();
			l.setText(I18N.get(R.string.quotes));
			l.setIcon(UI.getImage(R.drawable.quote));
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getQuotesMenu(view, book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
		}

		if (book.getStatus() == 1) {
			l = new Label();
			l.setText(I18N.get(R.string.jumpTo));
			l.setIcon(UI.getImage(R.drawable.jump));
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getJumpToMenu(view, book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
		}

		if (book.getStatus() == 1) {
			l = new Label();
			l.setText(I18N.get(R.string.bookInfo));
			l.setIcon(UI.getImage(R.drawable.info));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					MessageBox mb = new MessageBox(view);
					mb.setTitle(book.title);
					mb.setText(book.getMessageInfo());
					mb.setButtonText1("OK");
					view.showMessageBox(mb);
				}

			});
			menu.addMenuItem(l);
		}

		return menu;
	}

	/**
	 * Lists the book's bookmarks in the order BookmarkManager returns them. Each one opens a menu
	 * for that single bookmark.
	 */
	private Menu getBookmarksMenu(final MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmarks) + " - " + book.title);
		menu.setBackEvent(backEvent);

		List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);

		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getBookmarksMenu(view, book, backEvent));
			}
		};

		// Labels are numbered from 1 by list position, so after a deletion the remaining bookmarks
		// are renumbered when the list is rebuilt.
		int i = 0;
		for (final Bookmark bookmark : bookmarks) {
			Label l = new Label();
			l.setText(I18N.get(R.string.bookmark) + " " + (i + 1));
			l.setComment(Utils.roundDouble(bookmark.percentagePosition, 2) + "% - " + bookmark.text);
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getBookmarkMenu(view, book, bookBackEvent, bookmark));
				}
			});
			menu.addMenuItem(l);
			i++;
		}

		return menu;
	}

	private Menu getQuotesMenu(final MenuView view, final Book book, final Event backEvent) throws Exception {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quotes) + " - " + book.title);
		menu.setBackEvent(backEvent);

		List<Quote> quotes = book.getQuotes();

		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getQuotesMenu(view, book, backEvent));
			}
		};

		int i = 0;
		for (final Quote quote : quotes) {
			Label l = new Label();
			l.setText(I18N.get(R.string.quote) + " " + (i + 1));
			l.setComment(quote.quote);
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getQuoteMenu(view, book, bookBackEvent, quote));
				}
			});
			menu.addMenuItem(l);
			i++;
		}

		return menu;
	}

	/**
	 * Offers the beginning, the end, or a typed percentage. Each choice opens the book at a
	 * Bookmark built on the spot rather than a stored one.
	 */
	private Menu getJumpToMenu(final MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.jumpTo));
		menu.setBackEvent(backEvent);

		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.updateMenu(getJumpToMenu(view, book, backEvent));
			}
		};

		Label l = new Label();
		l.setText(I18N.get(R.string.begining));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				// The long start position is cast to int, so it must fit in an int.
				bookmark.positionData = (int) book.startPosition;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.end));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				// Opens 100 units before endPosition and labels it 100%. The percent input below
				// uses the same offset, so typing 100 lands on the same spot.
				bookmark.positionData = (int) book.endPosition - 100;
				bookmark.percentagePosition = 100.0d;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(l);

		final Input percentInput = new Input();
		percentInput.setText(I18N.get(R.string.toPercent));
		percentInput.setConstraint(android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// Prefills the input from the last read position. The value is truncated by the int cast,
		// so 37.9 shows "37", while the comment shows the rounded decimal. With no position, both
		// show zero.
		Bookmark lastRead = BookmarkManager.instance.getLastReadPositionForBook(book);
		if (lastRead != null){
			percentInput.setValue(String.valueOf((int)lastRead.percentagePosition));
			percentInput.setComment(String.valueOf(Utils.roundDouble(lastRead.percentagePosition, 2)) + " %");
		} else {
			percentInput.setValue("0");
			percentInput.setComment("0.0 %");
		}		
		percentInput.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				// A value that is not a number makes parseDouble throw, so no book opens. Values
				// above 100 are clamped to 100 and negative values to 0.
				double percent = Double.parseDouble(percentInput.getValue());
				if (percent >= 100.0d)
					percent = 100.0d;
				if(percent < 0.0d)
					percent = 0.0d;
				// Maps the percentage onto the range from 0 to endPosition - 100. For example,
				// with endPosition 10100 and 50 entered, the result is 0.5 * 10000 = 5000.
				bookmark.positionData = (int) ((percent / 100.0d) * (book.endPosition - 100));
				bookmark.percentagePosition = percent;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(percentInput);
		return menu;
	}

	/**
	 * Actions for one quote: open the book at the quote, share it, or delete it.
	 */
	private Menu getQuoteMenu(final MenuView view, final Book book, final Event backEvent, final Quote quote) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quote));
		menu.setBackEvent(backEvent);

		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getQuoteMenu(view, book, backEvent, quote));
			}
		};

		Label l = new Label();
		l.setText(I18N.get(R.string.openInBook));
		l.setIcon(UI.getImage(R.drawable.open_book));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				bookmark.positionData = quote.position;
				// The percentage is set to a fixed 1.0 and is not derived from the quote's
				// position.
				bookmark.percentagePosition = 1.0d;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.share));
		l.setIcon(UI.getImage(R.drawable.share));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				Brinelia.share(book.title, quote.quote);
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.delete));
		l.setIcon(UI.getImage(R.drawable.delete));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// After the quote is removed, the back event rebuilds the quotes list from
				// book.getQuotes(), so the deleted entry is gone.
				book.removeQuote(quote);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		return menu;
	}

	/**
	 * Actions for one bookmark: open the book at its stored position, or delete it.
	 */
	private Menu getBookmarkMenu(final MenuView view, final Book book, final Event backEvent, final Bookmark bookmark) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmark));
		menu.setBackEvent(backEvent);

		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getBookmarkMenu(view, book, backEvent, bookmark));
			}
		};

		Label l = new Label();
		l.setText(I18N.get(R.string.openInBook));
		l.setIcon(UI.getImage(R.drawable.open_book));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.delete));
		l.setIcon(UI.getImage(R.drawable.delete));
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// Removal happens before the parent list is rebuilt, so the rebuilt list no longer
				// holds this bookmark.
				BookmarkManager.instance.removeBookmark(bookmark);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		return menu;
	}

	/**
	 * Records the book as last read, then renders it from the given bookmark's position. The
	 * backEvent passed in decides which menu appears after reading.
	 */
	private void openBook(final MenuView view, final Book book, Bookmark bookmark, final Event backEvent) throws Exception {
		LibraryManager.instance.setLastReadBook(book);
		BookSourceRenderer renderer = new BookSourceRenderer(view.getDisplay(), book, bookmark);
		BookView bookView = new BookView(renderer, view, backEvent);
		Brinelia.baseDisplay.setViewable(bookView, true, 500);
	}

	/**
	 * Shows the book's table of contents. Entries are indented by chapter level, and each one
	 * opens the book at its position.
	 */
	private Menu getContentMenu(final MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.content) + " - " + book.title);
		menu.setBackEvent(backEvent);

		List<Bookmark> content = BookmarkManager.instance.getContentForBook(book);
		final Event bookBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.updateMenu(getContentMenu(view, book, backEvent));
			}
		};

		for (final Bookmark bookmark : content) {
			Label l = new Label();
			// Indentation is a tenth of the menu width (integer division) for each level below the
			// first. With width 405 and chapterLevel 3, that is 40 * 2 = 80. Level 1 gets 0.
			l.padding = (menu.getWidth() / 10) * (bookmark.chapterLevel - 1);
			l.setText(bookmark.name);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					openBook(view, book, bookmark, bookBackEvent);
				}
			});
			menu.addMenuItem(l);
		}

		return menu;
	}

}
