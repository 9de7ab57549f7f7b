/*
 * Passes MainActivity's static port, as it stands when this runs, to updateProgress on an open
 * recovery screen.
 */
package com.pelvimex.mobilemanager.ui;

final class SetPortRunnable implements Runnable
{
	
	final MainActivity activity;

	SetPortRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.updateProgress(MainActivity.port);
	}
}
