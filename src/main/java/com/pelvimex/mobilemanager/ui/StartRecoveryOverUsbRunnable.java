/*
 * Finishes any open recovery screen and clears its static instance, then starts a fresh one
 * through androidService.mainActivity with USBConnect set to "1", where the home screen's button
 * passes "0".
 */
package com.pelvimex.mobilemanager.ui;

import android.content.Intent;

import com.pelvimex.mobilemanager.servers.androidService;

final class StartRecoveryOverUsbRunnable implements Runnable
{
	
	final MainActivity activity;

	StartRecoveryOverUsbRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null ) {
			AndroidRecoveryActivity.instance.finish();
			AndroidRecoveryActivity.instance = null;
		}
		// Whether or not a screen was open, the block above leaves instance null, so this check
		// passes and a new screen is started.
		if (  AndroidRecoveryActivity.instance == null ) {
			Intent intent = new Intent();
			intent.setClass(androidService.mainActivity, AndroidRecoveryActivity.class);
			intent.putExtra("USBConnect", "1");
			androidService.mainActivity.startActivity(intent);
		}
	}
}
