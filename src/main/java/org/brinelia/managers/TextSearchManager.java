/*
 * Finds every occurrence of a phrase in a book's text and records, in a SearchResult, the offset
 * where each hit starts and the file it was found in. search resets the shared fields (result,
 * encoding, phrase, position), then feeds searchInFile either each EPUB chapter in turn or the
 * single source file. searchInFile streams the text through a fixed buffer and matches it
 * character by character. position is a running offset kept across these calls, so hits in later
 * chapters carry book-wide offsets.
 */
package org.brinelia.managers;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.brinelia.objects.FileEntity;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.source.epub.EPUBFile;
import org.brinelia.source.epub.EPUBMetadata;
import org.brinelia.utils.Utils;

public class TextSearchManager {
    private SearchResult result;
    private Charset utf8 = Charset.forName("utf-8");
    private Charset encoding;
    private int BUFFER_SIZE = 10240;
    private char[] buffer = new char[BUFFER_SIZE];
    private char phrase[];
    /**
     * Running offset within the whole book: each character read adds its UTF-8 size when the book
     * is UTF-8, otherwise 1.
     */
    private int position;

    public SearchResult search(Book book, char[] phrase) throws Exception {
        result = new SearchResult();
        result.setSearchPhrase(phrase, book.getEncoding());
        encoding = book.getEncoding();
        this.phrase = phrase;
        position = 0;
        if (book.isEPUB()) {
            EPUBMetadata meta = EPUBMetadataManager.extract(book.getSourcePath());
            List<EPUBFile> chapters = meta.getChapters();
            int pos = 0;
            for (EPUBFile chapter : chapters) {
                FileEntity file = new FileEntity(chapter.path);
                file.openFile(book.getEncoding());
                searchInFile(file, chapter.size);
                pos += chapter.size;
                // Each chapter starts at the sum of the sizes before it, whatever the scan counted
                // inside the chapter: chapters of 100 and 250 make the next ones start at 100 and
                // 350.
                position = pos;
            }
        } else {
            FileEntity file = new FileEntity(book.sourcePath);
            file.openFile(book.getEncoding());
            searchInFile(file, book.endPosition);
        }

        return result;
    }

    private void searchInFile(FileEntity file, long endPosition) throws IOException {
        int phrasePosition = 0;
        int localPosition = 0;
        int pos = 0;
        // The phrase's size in the units of position, so a hit starts that far before its end.
        int phraseSize = 0;
        for (char ch : phrase)
            phraseSize += encoding.equals(utf8) ? Utils.getUTFCharSize(ch) : 1;
        String text = new String(phrase);

        file.read(buffer);
        // pos counts characters read from this file, and the scan stops after endPosition of them.
        while (pos < endPosition) {
            if (localPosition >= BUFFER_SIZE) {
                localPosition = 0;
                file.read(buffer);
            }

            char c = Character.toLowerCase(buffer[localPosition]);
            if (encoding.equals(utf8))
                position += Utils.getUTFCharSize(c);
            else
                position++;
            localPosition++;
            pos++;

            // On a mismatch, the characters matched so far are the phrase's start, so matching goes
            // on from their longest end that also starts the phrase, and the same character is
            // tested again: "aab" still matches "ab", and "aaab" still matches "aab".
            while (phrasePosition > 0 && c != phrase[phrasePosition]) {
                int k = phrasePosition - 1;
                while (!text.regionMatches(phrasePosition - k, text, 0, k))
                    k--;
                phrasePosition = k;
            }
            if (c == phrase[phrasePosition]) {

                phrasePosition++;
            }
            if (phrasePosition == phrase.length) {
                // position already includes the last matched character, so subtracting the phrase
                // size gives the start: a two-unit phrase whose last character brings position to
                // 10 is stored at 8.
                result.addSearchPosition(position - phraseSize, file.getName());
                // Restarting from zero means overlapping hits are not counted: "aa" is found once
                // in "aaa".
                phrasePosition = 0;
            }
        }
    }
}
