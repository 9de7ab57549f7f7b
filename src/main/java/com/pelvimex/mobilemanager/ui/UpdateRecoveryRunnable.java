/*
 * Posted by MainActivity.updateRecoveryScreen; when a recovery screen is open, switches it to its
 * recovery-finished view.
 */
package com.pelvimex.mobilemanager.ui;

final class UpdateRecoveryRunnable implements Runnable
{
	
	final MainActivity activity;

	UpdateRecoveryRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showRecoveryFinished();
	}
}
