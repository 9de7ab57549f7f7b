/*
 * Passes MainActivity's static address and port, as they stand when this runs, to showProgress on
 * an open manager screen.
 */
package com.pelvimex.mobilemanager.ui;

final class SetManagerAddressRunnable implements Runnable
{	
	final MainActivity activity;

	SetManagerAddressRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showProgress(MainActivity.address, MainActivity.port);
	}
}
