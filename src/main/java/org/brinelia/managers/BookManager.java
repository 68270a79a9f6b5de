/*
 * Renders the first two pages of an EPUB book as bitmaps of the given size: a cover picture page
 * and a page with the title and up to six authors, centred vertically between ornaments. Metadata
 * comes from the EPUBMetadataManager cache. Text is laid out by SimpleSourceRenderer, using style
 * copies taken from ProfileManager.style.
 */
package org.brinelia.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.book.Book;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.source.epub.EPUBMetadata;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.mitatia.R;

public class BookManager {

	/**
	 * Returns an empty list when the metadata can't be read, or when building a page throws
	 * anything other than the IOException that the cover page handles itself. Otherwise the cover
	 * page comes first and the title page second.
	 */
	public List<Bitmap> prepareFirstPages(int width, int height, Book book) {
		List<Bitmap> images = new ArrayList<Bitmap>();
		try {

			EPUBMetadata metadata = EPUBMetadataManager.extract(book.sourcePath);
			if (metadata != null) {
				images.add(createCoverPage(width, height, metadata));
				images.add(createTitlePage(width, height, metadata));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}

	/**
	 * The bitmap stays blank when there is no cover or the file can't be read or decoded. Otherwise
	 * the resized cover is drawn at the top-left.
	 */
	private Bitmap createCoverPage(int width, int height, EPUBMetadata metadata) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);

		if (metadata.cover != null)
			try {
				FileEntity file = new FileEntity(metadata.cover.path);
				InputStream in = file.getInputStream();
				Bitmap cover = BitmapFactory.decodeStream(in);
				in.close();
				if (cover != null) {
					cover = Utils.resizeImageByMatrix(cover, width, height);
					c.drawBitmap(cover, 0, 0, null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		return bitmap;
	}

	private Bitmap createTitlePage(int width, int height, EPUBMetadata metadata) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);

		try {
			// The ornament is loaded first; a failure here, or any other exception in this block,
			// leaves the title page blank.
			Bitmap ornament = UI.getImage(R.drawable.ornament);

			BookStyle titleStyle = ProfileManager.style.getCopy();
			titleStyle.getFont().setDelta(1.5f);
			titleStyle.getFont().setBold(true);
			titleStyle.getFont().setColor(Color.BLACK);
			titleStyle.getStyle().setIndent(0);
			titleStyle.getStyle().setAlignment(BookStyle.ALIGNMENT_CENTER);
			SimpleSourceRenderer titleText = new SimpleSourceRenderer(Brinelia.baseDisplay, new StringSource("<p>" + metadata.title + "</p>", titleStyle));
			titleText.setBgColor(ProfileManager.backgroundColor);
			titleText.setWidth(width);
			titleText.setHeight(titleText.getTextHeight());

			BookStyle authorStyle = ProfileManager.style.getCopy();
			authorStyle.getFont().setDelta(1.0f);
			authorStyle.getFont().setColor(Color.BLACK);
			authorStyle.getFont().setItalic(true);
			authorStyle.getStyle().setAlignment(BookStyle.ALIGNMENT_RIGHT);

			StringBuilder sb = new StringBuilder();
			// Counts the appended authors; the break once i passes 5 caps the list at six names.
			int i = 0;
			for (String author : metadata.authors) {
				sb.append("<p>" + author + "</p>");
				i++;
				if (i > 5)
					break;
			}
			// With no authors, a single space is used as the author text.
			if (sb.length() == 0) {
				sb.append(" ");
			}

			SimpleSourceRenderer authorText = new SimpleSourceRenderer(Brinelia.baseDisplay, new StringSource("<p>" + sb.toString() + "</p>", authorStyle));
			authorText.setBgColor(ProfileManager.backgroundColor);
			authorText.setWidth(width);
			authorText.setHeight(authorText.getTextHeight());

			// Centres the title and author blocks together. For a height of 800, a 100 px title
			// and 60 px of authors, h is 320, the title starts at 320 and the authors at 420.
			int h = titleText.getHeight() + authorText.getHeight();
			h = (height - h) / 2;
			titleText.setTop(h);
			authorText.setTop(h + titleText.getHeight());

			titleText.render(c);
			authorText.render(c);

			// Ornaments are drawn only when the gap above the text exceeds the ornament height by
			// more than 40 px. The first is flipped vertically and shifted so it ends 30 px above
			// the title; with a 50 px ornament and h of 320 it spans 240 to 290. The second sits
			// 10 px below the authors.
			if (h > ornament.getHeight() + 40) {
				Matrix m = new Matrix();
				m.postScale(1f, -1f);
				m.postTranslate((width - ornament.getWidth()) / 2, h - 30);
				c.drawBitmap(ornament, m, null);
				c.drawBitmap(ornament, (width - ornament.getWidth()) / 2, h + titleText.getHeight() + authorText.getHeight() + 10, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
