/*
 * Checks the home screen from the user's side: its labels, that it registered itself as the
 * service's mainActivity, and that each of its three buttons opens its screen. It also checks that
 * each screen's back button finishes it and that a touch dims a button. BUTTONS, SCREENS and
 * SCREEN_VIEWS are parallel arrays indexed by screen.
 */
package com.pelvimex.mobilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelvimex.mobilemanager.servers.androidService;
import com.pelvimex.mobilemanager.ui.AndroidManagerActivity;
import com.pelvimex.mobilemanager.ui.AndroidRecoveryActivity;
import com.pelvimex.mobilemanager.ui.AndroidTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestBase
{
	private static final int[] BUTTONS = { R.id.datarecovery_button, R.id.transfer_button, R.id.manager_button };
	private static final Class<?>[] SCREENS = { AndroidRecoveryActivity.class, AndroidTransferActivity.class, AndroidManagerActivity.class };
	/**
	 * Each row holds, in order, the hint panel, the hint label, the Wi-Fi button and the back
	 * button of one screen.
	 */
	private static final int[][] SCREEN_VIEWS = {
		{ R.id.product_drtishiview, R.id.product_drtishilabel1, R.id.androidr_wifibutton, R.id.androidr_backbutton },
		{ R.id.product_tsftishiview, R.id.product_tsftishilabel1, R.id.androidtsf_wifibutton, R.id.androidtsf_backbutton },
		{ R.id.product_mgrtishiview, R.id.product_mgrtishilabel1, R.id.androidmgr_wifibutton, R.id.androidmgr_backbutton } };

	@Test
	public void homeScreenShowsItsButtonsAndVersionAndStartsTheService() {
		assertEquals("Android Phone Recovery", text(main, R.id.datarecovery_button));
		assertEquals("Android Phone Transfer", text(main, R.id.transfer_button));
		assertEquals("Android Phone Manager", text(main, R.id.manager_button));
		assertEquals("Ver:2.0.4", text(main, R.id.main_versionlabel));
		assertEquals(main, androidService.mainActivity);
	}

	@Test
	public void eachHomeButtonOpensItsScreenWithTheHintPanel() {
		for (int i = 0; i < BUTTONS.length; i++) {
			// The loop reuses one home activity, and startRequested takes the start that each
			// click recorded.
			main.findViewById(BUTTONS[i]).performClick();
			Activity screen = open(i);
			// A screen opened from home carries USBConnect "0", while one the PC starts over USB
			// carries "1".
			assertEquals("0", screen.getIntent().getStringExtra("USBConnect"));
			assertEquals(View.VISIBLE, screen.findViewById(SCREEN_VIEWS[i][0]).getVisibility());
			assertTrue(text(screen, SCREEN_VIEWS[i][1]).contains("http://www.examplecorp.example"));
			assertEquals("WIFI Connection", text(screen, SCREEN_VIEWS[i][2]));
		}
	}

	@Test
	public void backFinishesTheScreenAndClearsItsInstance() throws Exception {
		for (int i = 0; i < BUTTONS.length; i++) {
			main.findViewById(BUTTONS[i]).performClick();
			Activity screen = open(i);
			// instance is read by reflection as a public static field: it holds the open screen,
			// and it is null once back has finished the screen.
			assertEquals(screen, SCREENS[i].getField("instance").get(null));
			screen.findViewById(SCREEN_VIEWS[i][3]).performClick();
			assertTrue(screen.isFinishing());
			assertNull(SCREENS[i].getField("instance").get(null));
		}
	}

	@Test
	public void aTouchDimsTheButtonUntilReleased() {
		Button button = (Button) main.findViewById(R.id.transfer_button);
		long now = SystemClock.uptimeMillis();
		// A press drops the background's alpha to 100, and the release sets it back to 255, fully
		// opaque.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(100, button.getBackground().getAlpha());
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(255, button.getBackground().getAlpha());
	}

	@SuppressWarnings("unchecked")
	private Activity open(int screen) {
		return startRequested((Class<Activity>) SCREENS[screen]);
	}
}
