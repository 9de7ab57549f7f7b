/*
 * Runs the scan loop on the main looper: the constructor sets the reader's hints and asks
 * CameraManager for one preview frame. Each frame comes back as a DECODE message and is decoded. A
 * frame with no code asks for the next one, and a decoded code goes to the activity, which ends
 * the loop. quit stops it early.
 */
package com.pelvimex.mobilemanager.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvimex.mobilemanager.camera.CameraManager;
import com.pelvimex.mobilemanager.ui.CaptureActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Asks the camera for preview frames and decodes each with ZXing until one holds a code, which goes
 * to the activity's handleDecode.
 */
public final class CaptureHandler extends Handler
{
	private static final int DECODE = 1;
	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Checked first in handleMessage, because a one-shot frame callback can still send a message
	 * after quit has removed the queued ones.
	 */
	private boolean running = true;

	public CaptureHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// With no formats given, no POSSIBLE_FORMATS hint is set and the reader keeps its own
		// formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		CameraManager.getInstance().requestPreviewFrame(this, DECODE);
		activity.drawViewfinder();
	}

	/**
	 * The frame's Y plane, its first width * height bytes, is the luminance ZXing reads.
	 */
	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
				message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// This frame held no code, so one new one-shot frame is requested to keep the loop
			// going.
			CameraManager.getInstance().requestPreviewFrame(this, DECODE);
			return;
		} finally {
			// Runs on success and failure alike, clearing what decodeWithState kept before the
			// next frame.
			reader.reset();
		}
		activity.handleDecode(result);
	}

	public void quit() {
		running = false;
		removeMessages(DECODE);
	}
}
