/*
 * Closes an open recovery screen on the UI thread, then resets its static step counter to 0 and
 * drops the static instance reference.
 */
package com.pelvimex.mobilemanager.ui;

final class CloseRecoveryRunnable  implements Runnable
{
	
	final MainActivity activity;

	CloseRecoveryRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (  AndroidRecoveryActivity.instance != null ) {
			AndroidRecoveryActivity.instance.finish();		
			AndroidRecoveryActivity.currentStep = 0;
			AndroidRecoveryActivity.instance = null;
		} 
	}
}
