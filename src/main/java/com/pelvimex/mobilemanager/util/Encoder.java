/*
 * Hands text to DeviceUtils.stringToHex, which gives its UTF-8 bytes as lowercase hex.
 */
package com.pelvimex.mobilemanager.util;

import com.pelvimex.mobilemanager.codec.DeviceUtils;

public final class Encoder
{
	public static String stringToHex(String text) {
		return DeviceUtils.stringToHex(text);
	}
}
