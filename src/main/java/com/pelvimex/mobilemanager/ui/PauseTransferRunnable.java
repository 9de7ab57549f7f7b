/*
 * Posted by MainActivity.pauseTransferScreen; when a transfer screen is open, switches it to its
 * connected view.
 */
package com.pelvimex.mobilemanager.ui;

final class PauseTransferRunnable implements Runnable
{
	
	final MainActivity activity;

	PauseTransferRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidTransferActivity.instance != null )
			AndroidTransferActivity.instance.showConnected();
	}
}
