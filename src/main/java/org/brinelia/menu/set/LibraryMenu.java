/*
 * Lists books as labels and reacts to a click based on the book's status and whether its source is
 * available. Readable books lead into BookMenu. For books without a source, a yes/no box offers
 * removal, and the list is rebuilt afterwards.
 */
package org.brinelia.menu.set;

import java.util.List;

import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.BookLabel;
import org.brinelia.menu.Event;
import org.brinelia.menu.Menu;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.MenuView;
import org.mitatia.R;

public class LibraryMenu {
	
	LibraryManager lm = LibraryManager.instance;
	
	public Menu getMenuForBooks(final List<Book> books, final MenuView view, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.allBooks));
		menu.setBackEvent(backEvent);

		// Rebuilds this list when returning from a book menu, so changes made there are shown.
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getMenuForBooks(books, view, backEvent));
			}
		};
		
		for(final Book book : books){
			BookLabel l = new BookLabel(view);
			l.setBook(book);
			l.setExpandable(true);
			l.setClickEvent(new Event() {				
				@Override
				public void execute() throws Exception {
					// A click does nothing when the source is available but the status is not 0, 1
					// or 2.
					if(book.getStatus() == 0){
						MessageBox box = new MessageBox(view);
						box.setText(book.title);
						box.setButtonText1("OK");
						view.showMessageBox(box);
					} else if(book.isSourceAvailable() && (book.getStatus() == 1 || book.getStatus() == 2)){
						view.nextMenu(new BookMenu().getBookMenu(view, commonBackEvent, book));
					} else if(!book.isSourceAvailable()) {
						MessageBox box = new MessageBox(view);
						box.setText(book.title);
						box.setButtonText1(I18N.get(R.string.yes));
						box.setButtonClick1(new Event() {							
							@Override
							public void execute() throws Exception {
								// Rebuilds the menu from the same books list that was passed in.
								// Whether the removed book still appears depends on whether
								// removeBook changes that list.
								LibraryManager.instance.removeBook(book, false);
								view.updateMenu(getMenuForBooks(books, view, backEvent));
							}
						});
						box.setButtonText2(I18N.get(R.string.no));						
						view.showMessageBox(box);
					}
				}
			});
			menu.addMenuItem(l);
		}
		return menu;
	}
}
