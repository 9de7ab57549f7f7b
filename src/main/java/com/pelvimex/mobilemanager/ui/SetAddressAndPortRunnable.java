/*
 * Passes MainActivity's static address and port, as they stand when this runs, to showRecovering
 * on an open recovery screen.
 */
package com.pelvimex.mobilemanager.ui;

final class SetAddressAndPortRunnable implements Runnable
{
	
	final MainActivity activity;

	SetAddressAndPortRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showRecovering(MainActivity.address, MainActivity.port);
	}
}
