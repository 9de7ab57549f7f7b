/*
 * Passes MainActivity's static message, as it stands when this runs, to showMessage on an open
 * manager screen.
 */
package com.pelvimex.mobilemanager.ui;

final class SetMessageRunnable implements Runnable
{	
	final MainActivity activity;

	SetMessageRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showMessage(MainActivity.message);
	}
}
