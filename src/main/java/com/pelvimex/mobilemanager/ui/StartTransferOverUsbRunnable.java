/*
 * Finishes any open transfer screen and clears its static instance, then starts a fresh one
 * through androidService.mainActivity with USBConnect set to "1", where the home screen's button
 * passes "0".
 */
package com.pelvimex.mobilemanager.ui;

import android.content.Intent;

import com.pelvimex.mobilemanager.servers.androidService;

final class  StartTransferOverUsbRunnable implements Runnable
{
	
	final MainActivity activity;

	 StartTransferOverUsbRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidTransferActivity.instance != null ) {
			AndroidTransferActivity.instance.finish();
			AndroidTransferActivity.instance = null;
		}
		// Whether or not a screen was open, the block above leaves instance null, so this check
		// passes and a new screen is started.
		if (  AndroidTransferActivity.instance == null ) {
			Intent intent = new Intent();
			intent.setClass(androidService.mainActivity, AndroidTransferActivity.class);
			intent.putExtra("USBConnect", "1");
			androidService.mainActivity.startActivity(intent);
		}
	}
}
