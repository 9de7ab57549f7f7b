package com.pelvimex.mobilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvimex.mobilemanager.servers.androidService;
import com.pelvimex.mobilemanager.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaStoreProvider;

/**
 * The start: runs the app under Robolectric, its host here, for -Dseconds (60 unless given), with
 * androidService on -Dport (its own default unless given). It does what Android would: starts the
 * service and each activity the app asks for, and keeps the main looper turning; it prints the
 * texts of the screen in front whenever they change. Not part of the plain test run:
 * mvn -q test -Dtest=AppStart -Dseconds=120
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void run() throws Exception {
		androidService.port = Integer.getInteger("port", androidService.port);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildService(androidService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		System.out.println("androidService listens on port " + androidService.port);
		Activity front = main;
		String shown = "";
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				front = Robolectric.buildActivity(type, next).setup().get();
			} else if (front.isFinishing()) {
				front = main;
			}
			String texts = texts(front.getWindow().getDecorView());
			if (!texts.equals(shown)) {
				System.out.println(front.getClass().getSimpleName() + ": " + texts);
				shown = texts;
			}
			Thread.sleep(100);
		}
	}

	/** The visible texts under view, in layout order. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String texts = view instanceof TextView ? ((TextView) view).getText() + " | " : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}
}
