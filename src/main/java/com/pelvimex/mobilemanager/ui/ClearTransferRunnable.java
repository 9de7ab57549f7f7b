/*
 * Posted by MainActivity.clearTransferScreen; when a transfer screen is open, calls the static
 * AndroidTransferActivity.markTransferring.
 */
package com.pelvimex.mobilemanager.ui;

final class ClearTransferRunnable implements Runnable
{
	
	final MainActivity activity;

	ClearTransferRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidTransferActivity.instance != null )
			AndroidTransferActivity.markTransferring();
	}
}
