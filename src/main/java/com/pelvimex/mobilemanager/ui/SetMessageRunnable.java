package com.pelvimex.mobilemanager.ui;

final class SetMessageRunnable implements Runnable
{	
	final MainActivity activity;

	SetMessageRunnable(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	public final void run()
	{
		// Only the manager screen shows messages. Without one, the message stays stored but is not
		// shown.
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showMessage(MainActivity.message);
	}
}
