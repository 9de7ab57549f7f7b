package com.pelvimex.mobilemanager.servers;

import com.pelvimex.mobilemanager.ui.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One PC session: a command line in, MainActivity.controller's reply line out, until the PC
 * closes. USB connections come from androidService, Wi-Fi ones from startSession.
 */
public final class PcConnector
{
	public static void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				out.write(MainActivity.controller.handle(line) + "\n");
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * text is the scanned QR code, "address:port". The open screen shows "Connecting..." and, on a
	 * text that does not parse or a connection that fails, "WIFI connection failed.".
	 */
	public static void startSession(final String text) {
		new Thread("PcConnector") {
			public void run() {
				MainActivity activity = androidService.mainActivity;
				activity.refreshRecoveryScreen();
				activity.refreshTransferScreen();
				activity.refreshManagerScreen();
				Socket socket;
				try {
					int colon = text.lastIndexOf(':');
					socket = new Socket(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
				} catch (Exception e) {
					activity.resumeRecoveryScreen();
					activity.resumeTransferScreen();
					activity.resumeManagerScreen();
					return;
				}
				serve(socket);
			}
		}.start();
	}
}
