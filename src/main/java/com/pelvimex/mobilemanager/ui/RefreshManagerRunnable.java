/*
 * Posted by MainActivity.refreshManagerScreen; when a manager screen is open, switches it to its
 * connecting view.
 */
package com.pelvimex.mobilemanager.ui;

final class RefreshManagerRunnable implements Runnable
{	
	final MainActivity activity;

	RefreshManagerRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showConnecting();
	}
}
