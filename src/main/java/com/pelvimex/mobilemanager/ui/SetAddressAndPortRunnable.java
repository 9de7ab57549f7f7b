package com.pelvimex.mobilemanager.ui;

final class SetAddressAndPortRunnable implements Runnable
{
	
	final MainActivity activity;

	SetAddressAndPortRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Shows the most recent address and port, not necessarily the values from the call that
		// posted this runnable.
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showRecovering(MainActivity.address, MainActivity.port);
	}
}
