package com.pelvimex.mobilemanager.ui;

final class ResumeManagerRunnable implements Runnable
{	
	final MainActivity activity;

	ResumeManagerRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Does nothing when no manager screen is open.
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showWifiFailed();
	}
}
