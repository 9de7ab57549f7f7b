package com.pelvimex.mobilemanager.ui;

final class UpdateRecoveryRunnable implements Runnable
{
	
	final MainActivity activity;

	UpdateRecoveryRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Does nothing when no recovery screen is open.
		if (  AndroidRecoveryActivity.instance != null )
			AndroidRecoveryActivity.instance.showRecoveryFinished();
	}
}
