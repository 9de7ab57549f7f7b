/*
 * Posted by MainActivity.resumeRecoveryScreen; when a recovery screen is open, switches it to its
 * Wi-Fi failed view.
 */
package com.pelvimex.mobilemanager.ui;

final class ResumeRecoveryRunnable implements Runnable
{
	
	final MainActivity activity;

	ResumeRecoveryRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showWifiFailed();
	}
}
