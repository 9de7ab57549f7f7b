/*
 * Android screen that guides the user through linking a phone to a PC program for data transfer.
 * It opens on a hint panel with a download link and a Wi-Fi button that starts the scanner
 * activity. Once outside code calls any show method on the live screen, reached through the static
 * instance field, it swaps to a progress panel. The static currentStep records the status last
 * shown. The scanning and connected flags make showConnecting and showConnected return early on
 * some calls. Every show method touches views found in onCreate, so it must run on the UI thread
 * after onCreate.
 */
package com.pelvimex.mobilemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvimex.mobilemanager.R;

public class AndroidManagerActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Set in onCreate and cleared by the back button or in onDestroy, so it is null whenever this
	 * screen has been left.
	 */
	public static AndroidManagerActivity instance = null;
	private Button wifiButton;
	private Button backButton;
	private Button retryButton;
	
	/**
	 * Holds the setup instructions shown at start. Every show method hides it and shows
	 * progressView in its place.
	 */
	private LinearLayout hintView;
	private LinearLayout progressView;
	private TextView statusLabel;
	private TextView progressLabel;
	private ImageView progressImage;
	/**
	 * Frame animation taken from progressImage in onCreate. Show methods start it only when it is
	 * not already running, and only the back button stops it.
	 */
	private AnimationDrawable progressAnimation;
	/**
	 * While true, showConnecting and showConnected return without change. showMessage sets it back
	 * to false.
	 */
	private Boolean scanning = false;
	
	/**
	 * Set by showConnected so that a repeated call keeps the first status. It is cleared by
	 * showWifiFailed and by the back button, which lets the next connect be shown again.
	 */
	private Boolean connected = false;
	
	// 0:init, 1:connecting, 2:connected, 3:wifi failed, 4:progress, 5:message
	public static int currentStep = 0;
	
	/**
	 * Shows the progress panel with a running spinner and "Connecting...", and hides retry. It
	 * does nothing while scanning is set.
	 */
	public void showConnecting() {
		if (scanning) {
			return;
		}
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Connecting...");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 1;
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows any text as the status with the spinner image hidden. It also clears scanning, so
	 * later showConnecting and showConnected calls take effect again.
	 */
	public void showMessage(String message) {
		scanning = false;
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText(message);
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 5;
		progressImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * percent is in hundredths of a percent. This method checks neither scanning nor connected, so
	 * every call redraws the panel.
	 */
	public void showProgress(String fileName, int percent) {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText(fileName + "...");
		// Whole and fractional parts are joined with a dot, e.g. 1234 gives "12.34%" and 10000
		// gives "100.00%".
		progressLabel.setText(String.format("%d.%02d%%", percent / 100,
				percent % 100));
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 4;
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only the first call after a connect takes effect, because it sets connected and later calls
	 * return early. A call made while scanning is set also returns early.
	 */
	public void showConnected() {
		if (connected || scanning) {
			return;
		}
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Phone connected.Please click \"Start\" on program to transfer data.");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 2;
		progressImage.setVisibility(View.INVISIBLE);
		
		connected = true;
	}
	
	/**
	 * The only state that shows retryButton. Clearing connected lets a following showConnected
	 * redraw the connected text.
	 */
	public void showWifiFailed() {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("WIFI connection failed.");
		progressLabel.setText("");
		retryButton.setVisibility(View.VISIBLE);
		
		currentStep = 3;
		progressImage.setVisibility(View.INVISIBLE);
		
		connected = false;
	}
	
	/**
	 * The Wi-Fi and retry buttons both open CaptureActivity with request code 2. That activity
	 * hands the decoded text to PcConnector itself (see CaptureActivity.handleDecode), so no
	 * result is read here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.androidmgr_wifibutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		// Stops the animation and clears instance and connected before finishing, so callers that
		// check instance stop updating this screen. currentStep is left as it was.
		case R.id.androidmgr_backbutton:
			progressAnimation.stop();
			instance = null;
			connected = false;
			finish();
			break;
		case R.id.androidmgr_retrybutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		}
	}
	
	/**
	 * Builds the start state: hint panel visible, progress panel and retry hidden, labels empty.
	 * instance is set right after the layout, so outside calls can reach this screen. Unlike the
	 * recovery and transfer screens, this one does not replay currentStep.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_manager);
		instance = this;
		
		hintView = (LinearLayout)this.findViewById(R.id.product_mgrtishiview);
		hintView.setVisibility(View.VISIBLE);
		progressView = (LinearLayout)this.findViewById(R.id.product_mgrprogressview);
		progressView.setVisibility(View.INVISIBLE);
		
		TextView tv = (TextView)this.findViewById(R.id.product_mgrtitlelabel);
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setText(R.string.mgrtitle);

		tv = (TextView)this.findViewById(R.id.product_mgrtishilabel1);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(Html.fromHtml("Download and Install Android Phone Manager from Example Corp official site:" + "<br/> " +
				"<a href=\"" + "http://www.examplecorp.example" + "\">" + "<font color=\'#00FF00\'>" + "http://www.examplecorp.example" + "</font>" + "</a>"));
		// Without this movement method the anchor would render as text but not respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv = (TextView)this.findViewById(R.id.product_mgrtishilabel2);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.drtishilabel2);

		wifiButton = (Button)this.findViewById(R.id.androidmgr_wifibutton);
		wifiButton.setText(R.string.wificonnection);
		wifiButton.setTextColor(Color.WHITE);
		wifiButton.setTextSize(20);
		wifiButton.setOnClickListener(this);
		wifiButton.setOnTouchListener(this);
		
		backButton = (Button)this.findViewById(R.id.androidmgr_backbutton);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		
		retryButton = (Button)this.findViewById(R.id.androidmgr_retrybutton);
		retryButton.setText(R.string.retrywificonnection);
		retryButton.setTextColor(Color.WHITE);
		retryButton.setTextSize(20);
		retryButton.setOnClickListener(this);
		retryButton.setOnTouchListener(this);
		retryButton.setVisibility(View.INVISIBLE);
		
		progressImage = (ImageView)this.findViewById(R.id.product_mgrpgsprogressimg);
		progressImage.setImageResource(R.drawable.pgsani);
		// The cast holds only if the pgsani resource is an animation drawable; otherwise it throws
		// ClassCastException here.
		progressAnimation = (AnimationDrawable)progressImage.getDrawable();
		
		statusLabel = (TextView)this.findViewById(R.id.product_mgrpgstishilabel);
		statusLabel.setTextSize(16);
		statusLabel.setText("");
		progressLabel = (TextView)this.findViewById(R.id.product_mgrpgsprogresslabel);
		progressLabel.setTextSize(16);
		progressLabel.setText("");
	}

	/**
	 * A screen left another way than by the back button, such as by the system back key or a
	 * recreation, clears instance here, unless a newer screen has already taken it.
	 */
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * On ACTION_DOWN it dims the touched button's background to alpha 100 of 255, and on ACTION_UP
	 * it restores it to 255. Returning false leaves the event unconsumed, so onClick still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.androidmgr_wifibutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				wifiButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				wifiButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidmgr_backbutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				backButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				backButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidmgr_retrybutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				retryButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				retryButton.getBackground().setAlpha(255);
			}
			break;
		}
		return false;
	}
}
