/*
 * Each test gets a home screen and a listening service before it runs, and a closed connection and
 * destroyed service after it. send opens one socket on first use and reuses it, so all commands of
 * a test share one PC session. startRequested takes the app's recorded activity starts in order.
 */
package com.pelvimex.mobilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvimex.mobilemanager.servers.androidService;
import com.pelvimex.mobilemanager.ui.AndroidManagerActivity;
import com.pelvimex.mobilemanager.ui.AndroidRecoveryActivity;
import com.pelvimex.mobilemanager.ui.AndroidTransferActivity;
import com.pelvimex.mobilemanager.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app as it starts itself: MainActivity, then the androidService it asked for, on a free
 * port; pc plays the PC over a socket to that port.
 */
public abstract class AppTestBase
{
	protected MainActivity main;
	private ServiceController<androidService> service;
	private Socket pc;
	private BufferedReader in;
	private Writer out;

	@Before
	public void startApp() throws Exception {
		// The screens keep their step in static fields; setting them to 0 keeps one test from
		// seeing a step that another left behind.
		AndroidRecoveryActivity.currentStep = 0;
		AndroidTransferActivity.currentStep = 0;
		AndroidManagerActivity.currentStep = 0;
		// Binding port 0 picks a free port, which is closed again so the service can bind the same
		// number.
		ServerSocket free = new ServerSocket(0);
		androidService.port = free.getLocalPort();
		free.close();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric records the service start that MainActivity asked for during setup. The test
		// checks that the intent names androidService and builds the service from it, and
		// startCommand opens the listening socket.
		Intent started = shadowOf(main).getNextStartedService();
		org.junit.Assert.assertEquals(androidService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(androidService.class, started).create().startCommand(0, 1);
	}

	@After
	public void stopApp() throws Exception {
		if (pc != null) {
			pc.close();
		}
		// Closing the server socket ends the service's accept loop.
		service.destroy();
	}

	/** One command line to the service; its reply, after the screens' posts have run. */
	protected String send(String command) throws Exception {
		if (pc == null) {
			pc = new Socket("127.0.0.1", androidService.port);
			in = new BufferedReader(new InputStreamReader(pc.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(pc.getOutputStream(), StandardCharsets.UTF_8);
		}
		out.write(command + "\n");
		out.flush();
		// The session replies only after the command's method has returned, so any screen updates
		// it posted are queued by then and idle runs them.
		String reply = in.readLine();
		idle();
		return reply;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the app asked for last, as Android would. */
	protected <T extends Activity> T startRequested(Class<T> type) {
		// Takes the oldest start not yet taken; the assert fails if the app asked for another
		// screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String hex(String text) {
		return com.pelvimex.mobilemanager.codec.DeviceUtils.stringToHex(text);
	}
}
