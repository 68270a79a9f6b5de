/*
 * Holds a library book's row and the objects tied to it. The setters of status, progress, error
 * and cover post a change type to the attached BookLabel on the UI thread, so a parser thread can
 * call them. saveOrUpdateObject first saves the extended data and a new cover so their ids can go
 * into the books row. It then saves the row, then any new authors with a book_author link each.
 * create reverses this: it loads cover and extended data by id and authors through the link table,
 * while quotes load on first use and stay cached.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.I18N;
import org.brinelia.menu.BookLabel;
import org.brinelia.objects.PersistentObject;
import org.brinelia.objects.StoreImage;
import org.brinelia.utils.Utils;
import org.mitatia.R;

/**
 * A book of the library, a row of books. Saving also stores its extended data, a new cover and
 * new authors with their book_author links.
 */
public class Book extends PersistentObject {

	public String title;

	public String sourcePath;

	public String lang;

	public int size;

	public double rate;

	public long startPosition;

	public long endPosition;

	/**
	 * 0 = being parsed, 1 = ready, 2 = failed.
	 */
	private int status;

	/**
	 * Kept only in memory: neither saveOrUpdateObject nor create touches it or errorMessage.
	 */
	private int progress;

	private String errorMessage;

	private Charset encoding;

	private StoreImage cover;

	private ExtendedBook extended;

	private List<Author> authors = new ArrayList<Author>();

	private List<Quote> quotes;

	private BookLabel bookLabel;

	public Book() {
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) throws Exception {
		this.status = status;
		// A parse that fails after the first save must not leave the row at status 0.
		if (status == 2 && !isNew())
			DataStore.saveOrUpdateObject(this);
		// Title and info lines may change with the status; a placeholder cover shows the title.
		if (cover == null)
			notifyLabel(BookLabel.NOTIFY_CHANGE_COVER);
		notifyLabel(BookLabel.NOTIFY_CHANGE_TEXT);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) throws Exception {
		this.progress = progress;
		notifyLabel(BookLabel.NOTIFY_REDRAW);
	}

	public void setErrorMessage(String errorMessage) throws Exception {
		this.errorMessage = errorMessage;
		notifyLabel(BookLabel.NOTIFY_CHANGE_TEXT);
	}

	public StoreImage getCover() {
		return cover;
	}

	public void setCover(StoreImage cover) throws Exception {
		this.cover = cover;
		notifyLabel(BookLabel.NOTIFY_CHANGE_COVER);
	}

	public Charset getEncoding() {
		// A book with no stored or set encoding reads as UTF-8, and saveOrUpdateObject writes this
		// name, so the encoding column is always filled on save.
		return encoding != null ? encoding : Charset.forName("UTF-8");
	}

	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	public ExtendedBook getExtended() {
		// Created on first call, so getMessageInfo on a book without extended data gives it an
		// empty ExtendedBook that the next save writes as a row.
		if (extended == null)
			extended = new ExtendedBook();
		return extended;
	}

	public void addAuthor(Author author) {
		authors.add(author);
	}

	public void setBookLabel(BookLabel bookLabel) {
		this.bookLabel = bookLabel;
	}

	public boolean isSourceAvailable() {
		return new File(sourcePath).exists();
	}

	public boolean isEPUB() {
		return "EPUB".equals(Utils.getFileExtension(sourcePath));
	}

	/**
	 * Title first, then authors, an error of a failed parse and the file size.
	 */
	public List<String> getInfo() {
		// For a failed book with two authors: the title, "A, B", the localized error word with ":
		// " and the message, then the size text. A book in any other status has no error line.
		List<String> info = new ArrayList<String>();
		info.add(title);
		if (authors.size() > 0)
			info.add(getAuthorNames());
		if (status == 2 && errorMessage != null)
			info.add(I18N.get(R.string.error) + ": " + errorMessage);
		info.add(Utils.getFileSize(size));
		return info;
	}

	/**
	 * MessageBox wraps the text in one paragraph, so paragraphs are split with </p><p>.
	 */
	public String getMessageInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("<b>").append(I18N.get(R.string.title)).append(":</b> ").append(title);
		if (!Utils.isEmpty(lang))
			sb.append(" (").append(lang).append(")");
		if (authors.size() > 0)
			sb.append("</p><p><b>").append(I18N.get(R.string.allAuthors)).append(":</b> ").append(getAuthorNames());
		if (!Utils.isEmpty(getExtended().annotation))
			sb.append("</p><p><b>").append(I18N.get(R.string.annotation)).append(":</b> ").append(getExtended().annotation);
		sb.append("</p><p>").append(Utils.getFileSize(size));
		return sb.toString();
	}

	public List<Quote> getQuotes() throws Exception {
		// Cached after the first query; addQuote and removeQuote then change this list and the
		// table together.
		if (quotes == null)
			quotes = query(new Quote(), "select * from quotes where bookId = ?");
		return quotes;
	}

	public void addQuote(String text, int position) throws Exception {
		Quote quote = new Quote();
		quote.bookId = getId();
		quote.quote = text;
		quote.position = position;
		// Loaded before the insert, or the first load would already hold the new row.
		List<Quote> list = getQuotes();
		DataStore.saveOrUpdateObject(quote);
		list.add(quote);
	}

	public void removeQuote(Quote quote) throws Exception {
		getQuotes().remove(quote);
		DataStore.deleteObject(quote);
	}

	private String getAuthorNames() {
		StringBuilder sb = new StringBuilder();
		for (Author author : authors) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(author.firstName);
		}
		return sb.toString();
	}

	private void notifyLabel(final int type) throws Exception {
		// Called from the parser thread too: the label is told on the UI thread, which also draws
		// it, and may be dropped meanwhile.
		Brinelia.context.runOnUiThread(new Runnable() {
			public void run() {
				BookLabel label = bookLabel;
				// Exceptions from the label are only printed: the caller has already returned by
				// the time this runs.
				try {
					if (label != null)
						label.notifyChanges(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rows of prototype's class for a query with this book's id as its only parameter.
	 */
	@SuppressWarnings("unchecked")
	private <T extends PersistentObject> List<T> query(T prototype, String sql) throws Exception {
		List<T> list = new ArrayList<T>();
		Cursor cursor = DataStore.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(getId()) });
		while (cursor.moveToNext()) {
			// Each row is a fresh instance of the prototype's runtime class, so that class needs a
			// public no-argument constructor; the prototype only supplies its class.
			T row = (T) prototype.getClass().newInstance();
			row.create(cursor);
			list.add(row);
		}
		cursor.close();
		return list;
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		// Saved before the row so extended.getId() and cover.getId() below hold their saved ids. A
		// cover that is not new is only referenced by id.
		if (extended != null)
			extended.saveOrUpdateObject(db);
		if (cover != null && cover.isNew())
			cover.saveOrUpdateObject(db);
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("sourcePath", sourcePath);
		cv.put("lang", lang);
		cv.put("encoding", getEncoding().name());
		cv.put("status", status);
		cv.put("size", size);
		cv.put("rate", rate);
		cv.put("startPosition", startPosition);
		cv.put("endPosition", endPosition);
		// 0 stands for no cover or no extended data; create hands that value to
		// DataStore.loadObject.
		cv.put("coverId", cover != null ? cover.getId() : 0);
		cv.put("extendedId", extended != null ? extended.getId() : 0);
		// Its return value is ignored and getId() is returned instead. The book_author links below
		// need this id, so the row is saved before them.
		saveValues(db, cv);
		for (Author author : authors) {
			// Only authors for which isNew() holds are saved and linked; the others are left as
			// they are.
			if (author.isNew()) {
				author.saveOrUpdateObject(db);
				ContentValues link = new ContentValues();
				link.put("bookId", getId());
				link.put("authorId", author.getId());
				db.insert("book_author", null, link);
			}
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws Exception {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		title = cursor.getString(cursor.getColumnIndex("title"));
		sourcePath = cursor.getString(cursor.getColumnIndex("sourcePath"));
		lang = cursor.getString(cursor.getColumnIndex("lang"));
		String encodingName = cursor.getString(cursor.getColumnIndex("encoding"));
		// A null column leaves encoding null, which getEncoding reports as UTF-8. An unknown name
		// makes Charset.forName throw out of create.
		encoding = encodingName != null ? Charset.forName(encodingName) : null;
		status = cursor.getInt(cursor.getColumnIndex("status"));
		size = cursor.getInt(cursor.getColumnIndex("size"));
		rate = cursor.getDouble(cursor.getColumnIndex("rate"));
		startPosition = cursor.getLong(cursor.getColumnIndex("startPosition"));
		endPosition = cursor.getLong(cursor.getColumnIndex("endPosition"));
		cover = (StoreImage) DataStore.loadObject(cursor.getInt(cursor.getColumnIndex("coverId")), new StoreImage());
		extended = (ExtendedBook) DataStore.loadObject(cursor.getInt(cursor.getColumnIndex("extendedId")), new ExtendedBook());
		// Replaces the list, so authors added before create are dropped. The query binds this
		// book's id, which setId above has already set.
		authors = query(new Author(), "select authors.* from authors, book_author where authors.id = book_author.authorId and book_author.bookId = ?");
	}

	@Override
	public String tableName() {
		return "books";
	}
}
