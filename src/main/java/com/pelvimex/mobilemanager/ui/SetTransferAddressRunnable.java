/*
 * Passes MainActivity's static address and port, as they stand when this runs, to
 * showTransferProgress on an open transfer screen.
 */
package com.pelvimex.mobilemanager.ui;

final class SetTransferAddressRunnable implements Runnable
{
	
	final MainActivity activity;

	SetTransferAddressRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidTransferActivity.instance != null )
			AndroidTransferActivity.instance.showTransferProgress(MainActivity.address, MainActivity.port);
	}
}
