package com.pelvimex.mobilemanager.codec;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Hex text as the PC protocol carries it, files and album art.
 */
public final class DeviceUtils
{
	/**
	 * Album art is scaled to fit within this many pixels on each side.
	 */
	private static final int MAX_ART_SIZE = 128;

	public static String toHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/**
	 * Throws NumberFormatException on an odd length or a character that is not a hex digit.
	 */
	public static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("odd hex length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static String stringToHex(String text) {
		return toHex(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String hexToString(String hex) {
		return new String(fromHex(hex), StandardCharsets.UTF_8);
	}

	public static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Keeps the shape; art already within MAX_ART_SIZE is returned as it is.
	 */
	public static Bitmap scaleBitmapDown(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_ART_SIZE) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * MAX_ART_SIZE / longest),
				Math.max(1, bitmap.getHeight() * MAX_ART_SIZE / longest), true);
	}

	/**
	 * Up to len bytes from offset; fewer at the end of the file, none past it.
	 */
	public static byte[] readFileChunk(String path, long offset, int len) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			byte[] buffer = new byte[(int) Math.max(0, Math.min(len, file.length() - offset))];
			file.seek(offset);
			file.readFully(buffer);
			return buffer;
		} finally {
			file.close();
		}
	}
}
