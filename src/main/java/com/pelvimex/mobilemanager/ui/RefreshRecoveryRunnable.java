/*
 * Posted by MainActivity.refreshRecoveryScreen; when a recovery screen is open, switches it to its
 * connecting view.
 */
package com.pelvimex.mobilemanager.ui;

final class RefreshRecoveryRunnable implements Runnable
{
	
	final MainActivity activity;

	RefreshRecoveryRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showConnecting();
	}
}
