package com.pelvimex.mobilemanager.servers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvimex.mobilemanager.ui.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on port for the PC (over USB the PC reaches this port through a forwarded TCP port) and
 * serves each connection as a PcConnector session on a thread of its own.
 */
public class androidService extends Service
{
	public static MainActivity mainActivity;
	public static int port = 12580;
	private ServerSocket serverSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Repeated starts keep the socket that is already listening.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (serverSocket == null) {
			try {
				serverSocket = new ServerSocket(port);
			} catch (IOException e) {
				Log.e("DR", "----> cannot listen on " + port, e);
				return START_STICKY;
			}
			final ServerSocket listening = serverSocket;
			new Thread("androidService") {
				public void run() {
					try {
						while (true) {
							final Socket socket = listening.accept();
							new Thread("PcConnector") {
								public void run() {
									PcConnector.serve(socket);
								}
							}.start();
						}
					} catch (IOException e) {
						// the socket was closed by onDestroy
					}
				}
			}.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		serverSocket = null;
		super.onDestroy();
	}
}
