/*
 * Contract for fetching one page of online books, by page number.
 */
package org.brinelia.menu.set;

import java.util.List;

import org.brinelia.objects.OnlineBook;

public interface BookListExtractor {
	public List<OnlineBook> getBooks(int pageNumber) throws Exception;
}
