/*
 * Opens the scanner as a user would and gives it its surface so the camera opens. It then feeds
 * 640x480 frames through Robolectric's camera shadow. A frame holding an address as a QR code must
 * make the phone dial that address and close the scanner. A blank frame must request another, and
 * the scanner must close by itself after its inactivity delay.
 */
package com.pelvimex.mobilemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvimex.mobilemanager.camera.CameraManager;
import com.pelvimex.mobilemanager.ui.AndroidRecoveryActivity;
import com.pelvimex.mobilemanager.ui.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The scanner, opened by the Wi-Fi button of a recovery screen, on Robolectric's 640x480 camera. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends AppTestBase
{
	private CaptureActivity scanner;
	private ShadowCamera camera;

	@Before
	public void openScanner() {
		main.findViewById(R.id.datarecovery_button).performClick();
		startRequested(AndroidRecoveryActivity.class).findViewById(R.id.androidr_wifibutton).performClick();
		scanner = startRequested(CaptureActivity.class);
		// CameraManager's camera field is set only in openDriver, so the next line depends on
		// surfaceCreated having opened the camera.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		camera = shadowOf((Camera) ReflectionHelpers.getField(CameraManager.getInstance(), "camera"));
	}

	@Test
	public void aFrameHoldingAQrCodeConnectsToThePcAndClosesTheScanner() throws Exception {
		ServerSocket pc = new ServerSocket(0);
		// The 10000 ms timeout makes accept fail instead of hanging if the phone never dials.
		pc.setSoTimeout(10000);
		camera.invokePreviewCallback(frame("127.0.0.1:" + pc.getLocalPort()));
		idle();
		assertTrue(scanner.isFinishing());
		Socket phone = pc.accept();
		phone.close();
		pc.close();
	}

	@Test
	public void aFrameWithNoCodeAsksForTheNextFrame() throws Exception {
		// requestPreviewFrame registers a new callback object each time, so a different one after
		// the blank frame shows that the next frame was requested.
		Object asked = ReflectionHelpers.getField(camera, "previewCallback");
		camera.invokePreviewCallback(frame(null));
		idle();
		assertFalse(scanner.isFinishing());
		assertNotSame(asked, ReflectionHelpers.getField(camera, "previewCallback"));
	}

	@Test
	public void theScannerClosesItselfAfterAWhileWithNoDecode() {
		// One minute stays below the five-minute delay; the further ten minutes pass it.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
		assertFalse(scanner.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);
		assertTrue(scanner.isFinishing());
	}

	/** A 640x480 preview frame: its Y plane holds text as a QR code (grey with no text), then chroma. */
	private static byte[] frame(String text) throws Exception {
		// 640*480 = 307200 bytes of luminance plus half as much again for chroma, 460800 in all.
		// The value 128 leaves the whole frame mid-grey.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 640; x++) {
					// The 400x400 code is centred at (640-400)/2 = 120 across and (480-400)/2 = 40
					// down. Dark modules become 0, while light ones and the margin become 255.
					boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
					frame[y * 640 + x] = (byte) (dark ? 0 : 255);
				}
			}
		}
		return frame;
	}
}
