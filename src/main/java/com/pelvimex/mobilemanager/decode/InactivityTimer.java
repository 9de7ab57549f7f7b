/*
 * Keeps one delayed finish of the activity pending on the main looper. restart pushes it back by
 * the full delay and stop cancels it, so the activity finishes only after 300000 ms with no
 * restart.
 */
package com.pelvimex.mobilemanager.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanner when no code has been decoded for INACTIVITY_DELAY_MS.
 */
public final class InactivityTimer
{
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		restart();
	}

	public void restart() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void stop() {
		handler.removeCallbacks(finisher);
	}
}
