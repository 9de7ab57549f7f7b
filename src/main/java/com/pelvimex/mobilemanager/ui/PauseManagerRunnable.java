package com.pelvimex.mobilemanager.ui;

final class PauseManagerRunnable implements Runnable
{	
	final MainActivity activity;

	PauseManagerRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Does nothing when no manager screen is open.
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showConnected();
	}
}
