/*
 * Splits a word at syllable boundaries by walking its characters once and deciding each cut when
 * the next vowel is met. The helper letters counts alphabetic characters in a range. That count
 * checks that the gap between two vowels holds only letters, and it enforces the two-letter
 * minimum on each side of a cut.
 */
package org.brinelia.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits words into syllable-like parts for Latin and Cyrillic letters. A lone consonant between
 * two vowels starts the next part (ma-ny); of more, the first stays behind (ship-ping, con-struct,
 * здрав-ствуй); й, ь and ъ stay with the part before, and no part gets fewer than two letters.
 */
public class HyphenManager {
	private static final String VOWELS = "aeiouyàáâãäåæèéêëìíîïòóôõöøœùúûüýаеёиоуыэюяіїє";
	private static final String CLOSING = "йьъ";
	private static HyphenManager instance;

	public static HyphenManager getInstance() {
		if (instance == null) {
			instance = new HyphenManager();
		}
		return instance;
	}

	/**
	 * The parts joined spell the word; a word that can't be split is its own single part.
	 */
	public List<String> hyphenateWord(String word) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int lastVowel = -1;
		for (int i = 0; i < word.length(); i++) {
			if (!isVowel(word.charAt(i))) {
				continue;
			}
			// These are the characters between the previous vowel and this one; nothing before the
			// first vowel is ever cut, because lastVowel is still -1 there.
			int consonants = i - lastVowel - 1;
			// The letter count must equal the consonants plus both vowels, so a gap holding an
			// apostrophe, hyphen or digit is not cut.
			if (lastVowel >= 0 && consonants > 0 && letters(word, lastVowel, i + 1) == consonants + 2) {
				// Trace "many": vowels at 1 and 3, one consonant, cut at 2 gives "ma" and "ny".
				// Trace "construct": vowels at 1 and 6, four consonants, cut at 3 gives "con".
				int cut = lastVowel + (consonants > 1 ? 2 : 1);
				// Moves the cut past й, ь or ъ but never onto the vowel: "майор" cuts at 3 giving
				// "май-ор", and "письмо" gives "пись-мо".
				while (cut < i && CLOSING.indexOf(Character.toLowerCase(word.charAt(cut))) != -1) {
					cut++;
				}
				// "ami" would cut at 1 and leave "a" alone, so it stays whole; lastVowel still
				// advances below.
				if (letters(word, start, cut) >= 2 && letters(word, cut, word.length()) >= 2) {
					parts.add(word.substring(start, cut));
					start = cut;
				}
			}
			lastVowel = i;
		}
		parts.add(word.substring(start));
		return parts;
	}

	private boolean isVowel(char c) {
		return VOWELS.indexOf(Character.toLowerCase(c)) != -1;
	}

	private int letters(String word, int from, int to) {
		int count = 0;
		for (int i = from; i < to; i++) {
			if (Character.isLetter(word.charAt(i))) {
				count++;
			}
		}
		return count;
	}
}
