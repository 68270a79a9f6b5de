/*
 * Static helpers for drawing, text layout, formatting and paths, used without instances.
 * resizeImage fits an image to the display and, by the image quality setting, hands the scaling to
 * either the library scaler or a two-pass box filter that works on packed ARGB ints. The text
 * helpers measure candidate strings with a TextPaint to truncate or wrap them to a pixel width.
 * The loading animation frames are cut once from a horizontal strip and cached in static fields,
 * so both frame accessors prepare them before reading.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.brinelia.Brinelia;
import org.brinelia.managers.SettingsManager;
import org.mitatia.R;

public class Utils {

	/**
	 * Square frames cut from the loading strip, filled by prepareLoadingImage.
	 */
	private static Bitmap[] loadingFrames;
	/**
	 * The source strip; once non-null, prepareLoadingImage does not slice again.
	 */
	private static Bitmap loading;

	/**
	 * Per-step scroll amounts read from the start; the last entry takes whatever distance the others
	 * leave.
	 */
	private static int[] speed = { 1, 0, 1, 0, 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 5, 6, 7, 9, 12, 16, 23, 35, 50, 80, 130, 200, 200, 200, 200, 200, 200, 200, 100000 };

	/**
	 * Builds an anti-aliased paint with the given typeface style and text size in pixels.
	 */
	public static TextPaint getFont(Typeface tf, int style, int size) {
		Typeface typeFace = Typeface.create(tf, style);
		TextPaint paint = new TextPaint();
		paint.setTypeface(typeFace);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * Fits the image into a square bounded by the smaller of viewWidth and display height, minus a
	 * tenth, keeping the aspect ratio; images already small enough come back unchanged. Example:
	 * viewWidth 800 and display height 1200 give maxSize 800 - 80 = 720, so a 1440x960 image
	 * becomes 720x480.
	 */
	public static Bitmap resizeImage(Bitmap image, int viewWidth) throws Exception {

		int maxSize = Math.min(viewWidth, Brinelia.baseDisplay.getHeight());
		int xSpace = maxSize / 10;
		maxSize -= xSpace;

		int maxImageSize = Math.max(image.getWidth(), image.getHeight());
		if (maxImageSize > maxSize) {
			int minImageSize = Math.min(image.getWidth(), image.getHeight());
			minImageSize = minImageSize * maxSize / maxImageSize;
			int newWidth = image.getWidth() > image.getHeight() ? maxSize : minImageSize;
			int newHeight = image.getWidth() < image.getHeight() ? maxSize : minImageSize;
			// Setting value 1 selects the box filter below; any other value uses the library
			// scaler.
			if (SettingsManager.instance.getSettings().imageQuality == 1) {
				image = resizeImageHigh(image, newWidth, newHeight);
			} else {
				image = resizeImageLow(image, newWidth, newHeight);
			}
		}
		return image;
	}

	/**
	 * Scales with the library's bilinear filtering turned on.
	 */
	public static Bitmap resizeImageLow(final Bitmap input, final int destWidth, final int destHeight) {
		return Bitmap.createScaledBitmap(input, destWidth, destHeight, true);
	}

	/**
	 * Draws the input through a scale matrix onto a new ARGB canvas with filtering; adding 0f
	 * forces float division so the factors are not truncated to integers.
	 */
	public static Bitmap resizeImageByMatrix(final Bitmap input, final int destWidth, final int destHeight) {
		int srcWidth = input.getWidth();
		int srcHeight = input.getHeight();

		Bitmap newBitMap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newBitMap);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		Matrix matrix = new Matrix();
		matrix.postScale((destWidth + 0f) / srcWidth, (destHeight + 0f) / srcHeight);
		newCanvas.drawBitmap(input, matrix, paint);
		return newBitMap;
	}

	/**
	 * Resamples in two passes, rows into tmp and then columns of tmp into dst, weighting each
	 * source pixel by the units it shares with a destination pixel and dividing with integer
	 * truncation.
	 */
	public static Bitmap resizeImageHigh(final Bitmap input, final int destWidth, final int destHeight) {
		int srcWidth = input.getWidth();
		int srcHeight = input.getHeight();
		Log.i("size", srcWidth + ":" + srcHeight);
		// Copies all source pixels as packed ARGB ints, row by row.
		int[] src = new int[srcWidth * srcHeight];
		input.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);

		// tmp is the horizontally scaled image, still srcHeight rows tall, with row stride
		// destWidth.
		int[] tmp = new int[destWidth * srcHeight];
		int[] dst = new int[destWidth * destHeight];

		// 1. Scale horizontally
		// every destination pixel is made of srcWidth units, every source pixel gives destWidth units
		if (destWidth < srcWidth) {
			// area filter
			int part = destWidth;
			for (int k = 0; k < srcHeight; k++) {
				int srcOffset = k * srcWidth;
				int dstOffset = k * destWidth;
				// rest is how many units of the last source pixel read still belong to the next
				// destination pixel; red, green, blue and alpha keep that pixel's channels for it.
				int rest = 0;
				int red = 0, green = 0, blue = 0, alpha = 0;
				for (int x = 0; x < destWidth; x++) {
					int total = srcWidth;
					int dr = 0, dg = 0, db = 0, da = 0;
					// Starts with the leftover share of the pixel that straddled the previous
					// boundary.
					if (rest != 0) {
						dr = red * rest;
						dg = green * rest;
						db = blue * rest;
						da = alpha * rest;
						total -= rest;
					}
					while (total > 0) {
						alpha = (src[srcOffset] >> 24) & 0xff;
						red = (src[srcOffset] >> 16) & 0xff;
						green = (src[srcOffset] >> 8) & 0xff;
						blue = src[srcOffset] & 0xff;
						srcOffset++;
						// A source pixel fully inside gives all destWidth units; otherwise it
						// gives only total units, closes this destination pixel and carries part -
						// total. Example: srcWidth 3, destWidth 2 writes (2*p0 + p1) / 3, then (p1
						// + 2*p2) / 3.
						if (total > part) {
							dr += red * part;
							dg += green * part;
							db += blue * part;
							da += alpha * part;
						} else {
							dr += red * total;
							dg += green * total;
							db += blue * total;
							da += alpha * total;
							rest = part - total;
							// Dividing by srcWidth, the total weight, turns the weighted sum back
							// into a 0..255 channel.
							tmp[dstOffset++] = (dr / srcWidth) << 16 | (dg / srcWidth) << 8 | (db / srcWidth) | (da / srcWidth) << 24;
						}
						total -= part;
					}
				}
			}
		} else {
			// enlarging: a source pixel is spread over several destination pixels
			int part = srcWidth;
			for (int k = 0; k < srcHeight; k++) {
				int srcOffset = k * srcWidth;
				int dstOffset = k * destWidth;
				// Here rest counts units of the current source pixel not yet handed out; each
				// source pixel holds destWidth units and each destination pixel takes srcWidth.
				int rest = 0;
				int red = 0, green = 0, blue = 0, alpha = 0;
				for (int x = 0; x < destWidth; x++) {
					int dr = 0, dg = 0, db = 0, da = 0;
					// The current source pixel alone still covers this whole destination pixel.
					if (rest >= part) {
						dr = red * part;
						dg = green * part;
						db = blue * part;
						da = alpha * part;
						rest -= part;
					} else {
						// Otherwise the remainder of the current pixel is combined with the start
						// of the next one.
						if (rest != 0) {
							dr = red * rest;
							dg = green * rest;
							db = blue * rest;
							da = alpha * rest;
						}
						alpha = (src[srcOffset] >> 24) & 0xff;
						red = (src[srcOffset] >> 16) & 0xff;
						green = (src[srcOffset] >> 8) & 0xff;
						blue = src[srcOffset] & 0xff;
						srcOffset++;
						// Example: srcWidth 2, destWidth 3 writes p0, then (p0 + p1) / 2, then p1,
						// since each pixel's 3 units split 2 and 1.
						int used = part - rest;
						dr += red * used;
						dg += green * used;
						db += blue * used;
						da += alpha * used;
						rest = destWidth - used;
					}
					tmp[dstOffset++] = (dr / srcWidth) << 16 | (dg / srcWidth) << 8 | (db / srcWidth) | (da / srcWidth) << 24;
				}
			}
		}

		// 2. Scale vertically
		// a pixel stays transparent only if all of its source pixels are fully transparent
		if (destHeight < srcHeight) {
			// area filter
			int part = destHeight;
			// Walks each column of tmp, adding destWidth to move down one row, with the same carry
			// scheme as the horizontal pass and part destHeight.
			for (int x = 0; x < destWidth; x++) {
				int srcOffset = x;
				int dstOffset = x;
				int rest = 0;
				int a = 0, r = 0, g = 0, b = 0;
				for (int y = 0; y < destHeight; y++) {
					int total = srcHeight;
					int da = 0, dr = 0, dg = 0, db = 0;
					if (rest != 0) {
						dr = r * rest;
						dg = g * rest;
						db = b * rest;
						// The straddling pixel's alpha also counts toward the next destination
						// pixel.
						da = a;
						total -= rest;
					}
					for (; total > 0; total -= part) {
						// Alpha is kept as its byte and only tested for zero, so the output
						// alpha is either fully opaque or the whole pixel is 0.
						a = (tmp[srcOffset] >> 24) & 0xff;
						r = (tmp[srcOffset] >> 16) & 0xff;
						g = (tmp[srcOffset] >> 8) & 0xff;
						b = tmp[srcOffset] & 0xff;
						srcOffset += destWidth;
						if (total > part) {
							dr += r * part;
							dg += g * part;
							db += b * part;
							da += a;
						} else {
							dr += r * total;
							dg += g * total;
							db += b * total;
							da += a;
							rest = part - total;
							if (da != 0) {
								// Color channels are averaged over srcHeight; alpha is forced to
								// 0xff.
								dst[dstOffset] = dr / srcHeight << 16 | dg / srcHeight << 8 | db / srcHeight | 0xff000000;
							} else {
								dst[dstOffset] = 0;
							}
							dstOffset += destWidth;
						}
					}
				}
			}
		} else {
			// enlarging: a source pixel is spread over several destination pixels
			int part = srcHeight;
			// Mirrors the horizontal enlarging pass column by column, each tmp pixel holding
			// destHeight units.
			for (int x = 0; x < destWidth; x++) {
				int srcOffset = x;
				int dstOffset = x;
				int rest = 0;
				int a = 0, r = 0, g = 0, b = 0;
				for (int y = 0; y < destHeight; y++) {
					int da = 0, dr = 0, dg = 0, db = 0;
					if (rest >= part) {
						dr = r * part;
						dg = g * part;
						db = b * part;
						da = a;
						rest -= part;
					} else {
						if (rest != 0) {
							dr = r * rest;
							dg = g * rest;
							db = b * rest;
							da = a;
						}
						a = (tmp[srcOffset] >> 24) & 0xff;
						r = (tmp[srcOffset] >> 16) & 0xff;
						g = (tmp[srcOffset] >> 8) & 0xff;
						b = tmp[srcOffset] & 0xff;
						srcOffset += destWidth;
						int used = part - rest;
						dr += r * used;
						dg += g * used;
						db += b * used;
						da += a;
						rest = destHeight - used;
					}
					if (da != 0) {
						dst[dstOffset] = dr / srcHeight << 16 | dg / srcHeight << 8 | db / srcHeight | 0xff000000;
					} else {
						dst[dstOffset] = 0;
					}
					dstOffset += destWidth;
				}
			}
		}

		// Wraps the packed dst pixels, row stride destWidth, into a new ARGB bitmap.
		return Bitmap.createBitmap(dst, destWidth, destHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Picks the unit by powers of 1024, a boundary value staying in the smaller unit, and
	 * truncates to one decimal through roundDouble. Example: 1536 gives 1.5KB, while 1024 gives
	 * 1024 B.
	 */
	public static String getFileSize(long length) {
		float value = length;
		if (value < 0)
			value = 0;
		if (value <= 1024) {
			return length + " B";
		}
		if (value > 1024 && value <= 1024 * 1024) {
			return roundDouble(value / (1024), 1) + "KB";
		}
		// 1024 * 1024 * 1024 is 1073741824, which still fits in an int.
		if (value > 1024 * 1024 && value <= 1024 * 1024 * 1024) {
			return roundDouble(value / (1024 * 1024), 1) + "MB";
		}
		return roundDouble(value / (1024 * 1024 * 1024), 1) + "GB";
	}

	/**
	 * Truncates the decimal string instead of rounding: 2.567 with decimals 1 gives 2.5.
	 */
	public static double roundDouble(double d, int decimals) {
		double r = d;
		// Zero is returned as is.
		if (r != 0) {
			String s = Double.toString(r);
			if (s.indexOf(".") > 0) {
				String sub = s.substring(s.indexOf(".") + 1);
				// endindex stops decimals digits after the point, or at the string end if there
				// are fewer; for 2.567 the point is at index 1, so endindex is min(3, 5) = 3.
				int endindex = (s.indexOf(".") + 1 + decimals) < (sub.length() + s.indexOf(".") + 1) ? (s.indexOf(".") + 1 + decimals) : (sub.length() + s.indexOf(".") + 1);
				r = Double.parseDouble(s.substring(0, s.indexOf(".")) + "." + s.substring(s.indexOf(".") + 1, endindex));
			}
		}
		return r;
	}

	/**
	 * Formats in the default time zone as MM/dd/yyyy HH:mm:ss, zero-padding single-digit fields.
	 */
	public static String getDateString(Date date) {
		StringBuffer sb = new StringBuffer();
		Calendar c;
		c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		sb.append(month > 9 ? month : "0" + month);
		sb.append("/");
		sb.append(day > 9 ? day : "0" + day);
		sb.append("/");
		sb.append(year);
		sb.append(" ");
		sb.append(hour > 9 ? hour : "0" + hour);
		sb.append(":");
		sb.append(minute > 9 ? minute : "0" + minute);
		sb.append(":");
		sb.append(second > 9 ? second : "0" + second);
		return new String(sb);
	}

	/**
	 * Text narrower than width comes back untouched; otherwise characters are kept while each
	 * prefix still fits together with the postfix, which then ends the result.
	 */
	public static String cutText(String txt, TextPaint p, int width, String postfix) {
		if (p.measureText(txt) < width)
			return txt;
		else {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < txt.length(); i++) {
				String sign = txt.charAt(i) + postfix;
				// Measuring with the postfix means the returned prefix plus postfix was already
				// measured as fitting on the previous step.
				if (p.measureText(result.toString() + sign) > width) {
					result.append(postfix);
					return result.toString();
				}
				result.append(sign.charAt(0));
			}
		}
		return txt;
	}

	/**
	 * Uses three dots as the postfix.
	 */
	public static String cutText(String txt, TextPaint p, int width) {
		return cutText(txt, p, width, "...");
	}

	/**
	 * Splits a scroll distance into steps taken from speed, smallest first, that sum to the
	 * distance, each with the sign of dY; zero gives an empty array. Example: dY -5 sums
	 * 1,0,1,0,1,1,1 to 5, so seven steps come back, each negated.
	 */
	public static int[] getFastScrollSteps(int dY) {
		int[] steps;
		if (dY != 0) {
			// speedFactor is +1 or -1.
			int speedFactor = dY / Math.abs(dY);
			int dYAbs = Math.abs(dY);
			int sum = 0;
			int i = 0;
			for (i = 0; i < speed.length; i++) {
				sum += speed[i];
				// Stopping at the last entry lets the trim below grow it to cover any remaining
				// distance.
				if (sum >= dYAbs || i == speed.length - 1) {
					break;
				}
			}
			if (i > 0) {
				steps = new int[i + 1];
				System.arraycopy(speed, 0, steps, 0, i + 1);
				// Trims the overshoot so the steps sum exactly to the distance; for dY 9 the sum
				// reaches 10, so the final 2 becomes 1.
				steps[steps.length - 1] -= (sum - dYAbs);
				for (i = 0; i < steps.length; i++) {
					steps[i] *= speedFactor;
				}
			} else {
				// i is 0 only when the first entry, 1, already covers the distance, so its
				// magnitude is 1.
				steps = new int[] { speedFactor * 1 };
			}
		} else {
			steps = new int[] {};
		}
		return steps;
	}

	public static boolean fitFooterButtons() {
		return true;
	}

	/**
	 * Returns the text after the last dot, upper-cased; no dot, or a first dot at index 0, gives
	 * an empty string.
	 */
	public static String getFileExtension(String filename) {
		if (filename.indexOf(".") > 0)
			return filename.substring(filename.lastIndexOf('.') + 1).toUpperCase();
		return "";
	}

	public static String getFileName(String folderName) {
		// Searching from one character before the end keeps a trailing separator with the name:
		// /sd/music/ gives music/, and /music stays whole because the only separator is at index
		// 0.
		int lastInd = folderName.lastIndexOf(File.separator, folderName.length() - 2);
		if (lastInd > 0) {
			return folderName.substring(lastInd + 1);
		}
		return folderName;
	}

	public static int getInteger(String str, int minValue, int maxValue) {
		// A non-numeric string throws NumberFormatException before any clamping.
		return getInteger(Integer.parseInt(str), minValue, maxValue);
	}

	/**
	 * Clamps v into [minValue, maxValue]; if minValue exceeds maxValue, maxValue wins.
	 */
	public static int getInteger(int v, int minValue, int maxValue) {
		if (v < minValue)
			v = minValue;
		if (v > maxValue)
			v = maxValue;
		return v;
	}

	/**
	 * Returns the UTF-8 bytes that one UTF-16 char contributes.
	 */
	public static int getUTFCharSize(char c) {
		if (c < 128) {
			return 1;
		} else if (c < 2048 || Character.isSurrogate(c)) {
			// each half of a surrogate pair counts 2 of the pair's 4 bytes
			return 2;
		} else if (c < 0x10000) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * Greedy wrap on single spaces. Null or empty text gives null, spaces alone an empty array, and
	 * one word is returned unmeasured. A word wider than width gets its own line. resultTmp is sized by word count,
	 * which bounds the line count.
	 */
	public static String[] splitToLines(String text, TextPaint p, int width) {
		String delim = " ";
		String[] paragraphs = (text == null || "".equals(text)) ? null : text.split(delim);
		if (paragraphs != null && paragraphs.length > 1) {
			String[] resultTmp = new String[paragraphs.length];
			StringBuffer sb = new StringBuffer();
			int count = 0;
			for (int i = 0; i < paragraphs.length; i++) {
				// The trimmed line is measured with the next word but without the joining space.
				if (p.measureText(sb.toString().trim() + paragraphs[i]) < width) {
					sb.append(paragraphs[i]).append(delim);
				} else {
					// Skips flushing when the first word is already too wide and nothing is
					// pending.
					if (sb.length() > 0) {
						resultTmp[count] = sb.toString().trim();
						count++;
					}
					sb = new StringBuffer();
					sb.append(paragraphs[i]).append(delim);
				}
			}
			if (sb.length() > 0) {
				resultTmp[count] = sb.toString().trim();
			}
			// A word is always pending after the loop, so the count flushed lines plus that one
			// are copied.
			String[] result = new String[count + 1];
			System.arraycopy(resultTmp, 0, result, 0, count + 1);
			paragraphs = result;
		}
		return paragraphs;
	}

	/**
	 * frameId must be below getLoadingFrameLength().
	 */
	public static Bitmap getLoadingFrame(int frameId) {
		prepareLoadingImage();
		return loadingFrames[frameId];
	}

	public static int getLoadingFrameLength() {
		prepareLoadingImage();
		return loadingFrames.length;
	}

	private static synchronized void prepareLoadingImage() {
		if (loading == null) {
			loading = UI.getImage(R.drawable.la);
			// The frame count is width / height, truncated, each frame a height-by-height square.
			int length = loading.getWidth() / loading.getHeight();
			loadingFrames = new Bitmap[length];
			for (int i = 0; i < length; i++) {
				int frameSize = loading.getHeight();
				loadingFrames[i] = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(loadingFrames[i]);
				// Copies the i-th square block of the strip into frame i.
				c.drawBitmap(loading, new Rect(frameSize * i, 0, frameSize * i + frameSize, frameSize), new Rect(0, 0, frameSize, frameSize), null);
			}
		}
	}

	/**
	 * Whitespace-only strings count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().equals("");
	}

	/**
	 * Builds the external Android/data/<package>/files path one level at a time, creating each
	 * missing folder, because mkdir makes only a single level; Brinelia.context must already be
	 * set.
	 */
	public static String getAppPath() {
		File path = Environment.getExternalStorageDirectory();
		String appPath = path.getAbsolutePath();
		createFolderIfNotExist(appPath);
		appPath += "/Android";
		createFolderIfNotExist(appPath);
		appPath += "/data";
		createFolderIfNotExist(appPath);
		appPath += "/" + Brinelia.context.getPackageName();
		createFolderIfNotExist(appPath);
		appPath += "/files";
		createFolderIfNotExist(appPath);
		return appPath;
	}

	private static void createFolderIfNotExist(String folderPath) {
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * On IOException the text read so far is returned. The stream is not closed here. The bytes
	 * are decoded together with the default charset.
	 */
	public static String getFileContent(InputStream in) {
		// Reads in 1024-byte chunks into a growing in-memory buffer.
		byte[] buffer = new byte[1024];
		int length = 0;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			while ((length = in.read(buffer)) > 0) {
				content.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}
}
