/*
 * Finishes any open manager screen and clears its static instance, then starts a fresh one through
 * androidService.mainActivity with USBConnect set to "1", where the home screen's button passes
 * "0".
 */
package com.pelvimex.mobilemanager.ui;

import android.content.Intent;

import com.pelvimex.mobilemanager.servers.androidService;

final class StartManagerOverUsbRunnable implements Runnable
{	
	final MainActivity activity;

	StartManagerOverUsbRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidManagerActivity.instance != null ) {
			AndroidManagerActivity.instance.finish();
			AndroidManagerActivity.instance = null;
		}
		// Whether or not a screen was open, the block above leaves instance null, so this check
		// passes and a new screen is started.
		if (  AndroidManagerActivity.instance == null ) {
			Intent intent = new Intent();
			intent.setClass(androidService.mainActivity, AndroidManagerActivity.class);
			intent.putExtra("USBConnect", "1");
			androidService.mainActivity.startActivity(intent);
		}
	}
}
