/*
 * Posted by MainActivity.refreshTransferScreen; when a transfer screen is open, switches it to its
 * connecting view.
 */
package com.pelvimex.mobilemanager.ui;

final class RefreshTransferRunnable implements Runnable
{
	
	final MainActivity activity;

	RefreshTransferRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidTransferActivity.instance != null )
			AndroidTransferActivity.instance.showConnecting();
	}
}
