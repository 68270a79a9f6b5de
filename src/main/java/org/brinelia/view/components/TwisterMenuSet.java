/*
 * Builds the ordered list of icon actions offered for a text selection: quote, Wikipedia, search,
 * copy and share. Each item pairs a drawable with an Event whose execute delegates to the given
 * BookView.
 */
package org.brinelia.view.components;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.menu.Event;
import org.brinelia.utils.UI;
import org.brinelia.view.BookView;
import org.mitatia.R;

public class TwisterMenuSet {

	/**
	 * Every call builds a fresh list with fresh items. The anonymous events keep the bookView
	 * reference, so running one later acts on that same view.
	 */
	public static List<TwisterItem> getSelectionMenu(final BookView bookView) {
		List<TwisterItem> items = new ArrayList<TwisterItem>();		
		
		TwisterItem quote = new TwisterItem();
		quote.icon = UI.getImage(R.drawable.quote);
		quote.event = new Event() {
			public void execute() throws Exception {
				bookView.saveQuote();
			}
		};
		items.add(quote);
		
		TwisterItem wiki = new TwisterItem();
		wiki.icon = UI.getImage(R.drawable.wikipedia);
		wiki.event = new Event() {
			public void execute() throws Exception {
				bookView.openInWiki();
			}
		};
		items.add(wiki);
		
		TwisterItem search = new TwisterItem();
		search.icon = UI.getImage(R.drawable.search);
		search.event = new Event() {
			public void execute() throws Exception {
				bookView.search();
			}
		};
		items.add(search);

		TwisterItem copy = new TwisterItem();
		copy.icon = UI.getImage(R.drawable.copy);
		copy.event = new Event() {
			public void execute() throws Exception {
				bookView.copySelectedtext();
			}
		};
		items.add(copy);

		TwisterItem share = new TwisterItem();
		share.icon = UI.getImage(R.drawable.share);
		share.event = new Event() {
			public void execute() throws Exception {
				bookView.shareSelection();
			}
		};
		items.add(share);	
		
		return items;
	}
	
}
