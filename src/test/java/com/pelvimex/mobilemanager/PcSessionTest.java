/*
 * Plays the PC against the running service. USB commands open and drive the recovery, transfer and
 * manager screens, whose texts are checked after each reply. A Wi-Fi session is started toward a
 * local server socket and served from there. An unparsable Wi-Fi text shows the failure, and bad
 * commands answer ERROR without ending the session.
 */
package com.pelvimex.mobilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelvimex.mobilemanager.servers.PcConnector;
import com.pelvimex.mobilemanager.ui.AndroidManagerActivity;
import com.pelvimex.mobilemanager.ui.AndroidRecoveryActivity;
import com.pelvimex.mobilemanager.ui.AndroidTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PcSessionTest extends AppTestBase
{
	@Test
	public void usbDrivesTheRecoveryScreen() throws Exception {
		// The reply is "0", and the app asks for the recovery screen, which the next line starts.
		assertEquals("0", send("startRecoveryOverUsb"));
		AndroidRecoveryActivity screen = startRequested(AndroidRecoveryActivity.class);
		assertEquals("1", screen.getIntent().getStringExtra("USBConnect"));
		assertEquals("Connecting...", status(screen));
		send("clearRecoveryScreen");
		assertEquals("Scanning your Android device, please wait...", status(screen));
		// The number is in hundredths of a percent, so 4205 shows as 42.05%.
		send("setPort 4205");
		assertEquals("42.05%", text(screen, R.id.product_drpgsprogresslabel));
		send("reloadRecoveryScreen");
		assertEquals("Scan finished. Please select files to recover.", status(screen));

		// a screen opened again replays the last step
		screen.findViewById(R.id.androidr_backbutton).performClick();
		main.findViewById(R.id.datarecovery_button).performClick();
		screen = startRequested(AndroidRecoveryActivity.class);
		assertEquals("Scan finished. Please select files to recover.", status(screen));

		// Text arguments go hex-encoded because the controller decodes the screens' texts from
		// hex; 1234 shows as 12.34%.
		assertEquals("0", send("setAddressAndPort " + hex("photo.jpg") + " 1234"));
		assertEquals("Recovering photo.jpg...", status(screen));
		assertEquals("12.34%", text(screen, R.id.product_drpgsprogresslabel));
		send("updateRecoveryScreen");
		assertEquals("Recovery finished. ", status(screen));
		send("closeRecoveryScreen");
		assertTrue(screen.isFinishing());
		assertNull(AndroidRecoveryActivity.instance);
	}

	@Test
	public void transferProgressShowsOnlyOnceTheTransferStarted() throws Exception {
		send("startTransferOverUsb");
		AndroidTransferActivity screen = startRequested(AndroidTransferActivity.class);
		String connected = "Phone connected.Please click \"Start\" on program to transfer data.";
		assertEquals(connected, text(screen, R.id.product_tsfpgstishilabel));
		send("setTransferAddress " + hex("song.mp3") + " 1000");
		// Before clearTransferScreen the label stays on the connected text; after it, the same
		// command shows the file and 1000 as 10.00%.
		assertEquals(connected, text(screen, R.id.product_tsfpgstishilabel));
		send("clearTransferScreen");
		send("setTransferAddress " + hex("song.mp3") + " 1000");
		assertEquals("Transferring song.mp3...", text(screen, R.id.product_tsfpgstishilabel));
		assertEquals("10.00%", text(screen, R.id.product_tsfpgsprogresslabel));
		send("reloadTransferScreen");
		assertEquals("transfer finished.", text(screen, R.id.product_tsfpgstishilabel));
	}

	@Test
	public void managerShowsConnectedOnceThenMessagesAndProgress() throws Exception {
		send("startManagerOverUsb");
		AndroidManagerActivity screen = startRequested(AndroidManagerActivity.class);
		// The first pauseManagerScreen shows the connected text; the second, after setMessage,
		// leaves the message in place.
		send("pauseManagerScreen");
		assertEquals("Phone connected.Please click \"Start\" on program to transfer data.", text(screen, R.id.product_mgrpgstishilabel));
		send("setMessage " + hex("Backing up 3 apps"));
		assertEquals("Backing up 3 apps", text(screen, R.id.product_mgrpgstishilabel));
		send("pauseManagerScreen");
		assertEquals("Backing up 3 apps", text(screen, R.id.product_mgrpgstishilabel));
		send("setManagerAddress " + hex("app.apk") + " 5000");
		assertEquals("app.apk...", text(screen, R.id.product_mgrpgstishilabel));
		assertEquals("50.00%", text(screen, R.id.product_mgrpgsprogresslabel));
	}

	@Test
	public void wifiSessionConnectsToTheScannedAddressAndServesCommands() throws Exception {
		main.findViewById(R.id.datarecovery_button).performClick();
		AndroidRecoveryActivity screen = startRequested(AndroidRecoveryActivity.class);
		ServerSocket pcServer = new ServerSocket(0);
		pcServer.setSoTimeout(10000);
		// startSession dials out from its own thread, so the test's server socket plays the PC and
		// accepts the phone's connection; commands then flow from the test to the phone.
		PcConnector.startSession("127.0.0.1:" + pcServer.getLocalPort());
		Socket phone = pcServer.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), "UTF-8"));
		Writer out = new OutputStreamWriter(phone.getOutputStream(), "UTF-8");
		out.write("pauseRecoveryScreen\n");
		out.flush();
		assertEquals("0", in.readLine());
		idle();
		assertEquals("Phone connected.Please click \"Start\" on program to scan data.", status(screen));
		phone.close();
		pcServer.close();
	}

	@Test
	public void wifiTextThatDoesNotParseShowsFailureAndRetry() throws Exception {
		main.findViewById(R.id.manager_button).performClick();
		Activity screen = startRequested(AndroidManagerActivity.class);
		// The text has no colon, so lastIndexOf gives -1 and substring throws; the catch then
		// shows the failure on the screens.
		PcConnector.startSession("not an address");
		long end = System.currentTimeMillis() + 10000;
		// The session runs on its own thread, so the test polls for up to 10 s, idling the main
		// looper each round to run the screens' posted updates.
		while (!"WIFI connection failed.".equals(text(screen, R.id.product_mgrpgstishilabel)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("WIFI connection failed.", text(screen, R.id.product_mgrpgstishilabel));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.androidmgr_retrybutton).getVisibility());
	}

	@Test
	public void unknownCommandsAndBadArgumentsReplyErrorAndTheSessionGoesOn() throws Exception {
		// No public method by this name exists in the controller's classes.
		assertEquals("ERROR", send("noSuchCommand 1"));
		// "forty" fails integer parsing, and setPort with no argument runs out of words, which the
		// controller's catch also turns into ERROR; "zz" is not hex.
		assertEquals("ERROR", send("setPort forty"));
		assertEquals("ERROR", send("setPort"));
		assertEquals("ERROR", send("setMessage zz"));
		// A valid command after four errors on the same connection still gets its reply, so errors
		// do not end the session.
		assertEquals("0", send("getSongCount"));
	}

	private static String status(AndroidRecoveryActivity screen) {
		return text(screen, R.id.product_drpgstishilabel);
	}
}
