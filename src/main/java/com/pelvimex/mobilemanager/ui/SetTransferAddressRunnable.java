package com.pelvimex.mobilemanager.ui;

final class SetTransferAddressRunnable implements Runnable
{
	
	final MainActivity activity;

	SetTransferAddressRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Shows the most recent address and port, not necessarily the values from the call that
		// posted this runnable.
		if (  AndroidTransferActivity.instance != null )
			AndroidTransferActivity.instance.showTransferProgress(MainActivity.address, MainActivity.port);
	}
}
