/*
 * Checks three Utils helpers on small inputs: fling steps that add up exactly to a distance in
 * both directions, stream reading that keeps a two-byte character whole across a 1024-byte border,
 * and a high-quality shrink that keeps colour in half-transparent pixels.
 */
package org.brinelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** Steps of a long fling still add up to the whole distance, either way. */
	@Test
	public void fastScrollStepsSumToAnyDistance() {
		// With a distance this large, any rounding in the steps would show as a wrong sum.
		assertEquals(200000, Arrays.stream(Utils.getFastScrollSteps(200000)).sum());
		assertEquals(-200000, Arrays.stream(Utils.getFastScrollSteps(-200000)).sum());
	}

	/** A two-byte character across the 1024-byte chunk border comes out whole. */
	@Test
	public void fileContentKeepsCharactersAcrossChunks() {
		// 1023 one-byte letters put é's first byte at index 1023 and its second at 1024, one on
		// each side of the border.
		String text = "a".repeat(1023) + "é";
		assertEquals(text, Utils.getFileContent(new ByteArrayInputStream(text.getBytes())));
	}

	/** Half-transparent red shrunk 2:1 vertically stays red. */
	@Test
	public void highQualityShrinkKeepsHalfTransparentPixels() {
		Bitmap src = Bitmap.createBitmap(new int[] {0x80ff0000, 0x80ff0000}, 1, 2, Bitmap.Config.ARGB_8888);
		int px = Utils.resizeImageHigh(src, 1, 1).getPixel(0, 0);
		// Only rough bounds are asserted, since averaging two pixels may shift the channel values
		// slightly.
		assertTrue(Color.alpha(px) > 0 && Color.red(px) > 200);
	}
}
