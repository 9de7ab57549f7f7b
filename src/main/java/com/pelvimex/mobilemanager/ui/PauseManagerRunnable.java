/*
 * Posted by MainActivity.pauseManagerScreen; when a manager screen is open, switches it to its
 * connected view.
 */
package com.pelvimex.mobilemanager.ui;

final class PauseManagerRunnable implements Runnable
{	
	final MainActivity activity;

	PauseManagerRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidManagerActivity.instance != null )
			AndroidManagerActivity.instance.showConnected();
	}
}
