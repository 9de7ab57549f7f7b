/*
 * Android screen for recovering data from a phone through a PC program. It starts on a hint panel
 * with a download link and a Wi-Fi button that opens the scanner. Outside code reaches the live
 * screen through the static instance and calls show methods to move through connecting, connected,
 * scanning with progress, scan finished, recovering a file, and recovery finished. The static
 * currentStep outlives the activity, so onCreate replays it and a reopened screen shows the last
 * status. The USBConnect intent extra can first switch the screen to connecting. The scanFinished
 * flag decides whether updateProgress prints a percentage.
 */
package com.pelvimex.mobilemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvimex.mobilemanager.R;

public class AndroidRecoveryActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Set in onCreate and cleared by the back button or onDestroy, so outside callers must check
	 * it for null before calling a show method.
	 */
	public static AndroidRecoveryActivity instance = null;
	private Button wifiButton;
	private Button backButton;
	private Button retryButton;
	
	private LinearLayout hintView;
	private LinearLayout progressView;
	private TextView statusLabel;
	private TextView progressLabel;
	private ImageView progressImage;
	private AnimationDrawable progressAnimation;
	/**
	 * Set true by showScanFinished and showRecoveryFinished and false by showScanning and onCreate.
	 * While true, updateProgress leaves the percentage blank.
	 */
	private Boolean scanFinished = false;
	
	// 0:init, 1:Connecting, 2:Connected 3:wifi failed 4:Scanning 5:Progress 6:ScanFinished 7:Recovering 8:RecoveryFinished
	public static int currentStep = 0;
	
	/**
	 * Shows the progress panel with a running spinner and "Connecting...", and hides retry. It has
	 * no guard, so a repeated call simply redraws.
	 */
	public void showConnecting() {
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
	 * Changes only the percentage label, the step and the image, not the panels or the status
	 * text. It therefore relies on an earlier show method having made the progress panel visible.
	 * percent is in hundredths: 4550 gives "45.50%" while a scan runs, but an empty label once
	 * scanFinished is set. It records step 5, which onCreate replays as showScanning.
	 */
	public void updateProgress(int percent) {
		if (scanFinished) {		
			progressLabel.setText("");
		} else {
			progressLabel.setText(String.format("%d.%02d%%", percent / 100,
					percent % 100));
		}
		
		currentStep = 5;
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does not check scanFinished, so it prints a percentage even after showScanFinished. With
	 * percent 250 and name "a.jpg" it shows "Recovering a.jpg..." and "2.50%".
	 */
	public void showRecovering(String fileName, int percent) {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Recovering "+fileName+"...");
		progressLabel.setText(String.format("%d.%02d%%", percent / 100,
				percent % 100));
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 7;
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * No guard here, unlike the manager screen, so each call redraws the connected text and step
	 * 2.
	 */
	public void showConnected() {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Phone connected." + "Please click \"Start\" on program to scan data.");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 2;
		progressImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The only state that shows the retry button.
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
	}
	
	/**
	 * Clears scanFinished so later updateProgress calls print percentages again. The label starts
	 * as the literal "00%", while updateProgress writes the form "0.00%".
	 */
	public void showScanning() {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Scanning your Android device, please wait...");
		progressLabel.setText("00%");
		retryButton.setVisibility(View.INVISIBLE);
		
		scanFinished = false;
		currentStep = 4;
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets scanFinished first, so an updateProgress that arrives after this call leaves the
	 * percentage blank instead of overwriting it.
	 */
	public void showScanFinished() {
		scanFinished = true;
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Scan finished. Please select files to recover.");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 6;
		progressImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Also sets scanFinished, so a late updateProgress blanks the label. The status text stays
	 * "Recovery finished." and the step becomes 8.
	 */
	public void showRecoveryFinished() {
		scanFinished = true;
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Recovery finished. ");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		progressImage.setVisibility(View.INVISIBLE);
		currentStep = 8;
	}
	
	/**
	 * Only forwards to the superclass. The scanner passes its decoded text on itself, so nothing
	 * is read from the result here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * The Wi-Fi and retry buttons both open CaptureActivity with request code 2.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.androidr_wifibutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		// Clears instance and finishes but leaves currentStep as it was. The next time the screen
		// opens, onCreate replays that step.
		case R.id.androidr_backbutton:
			progressAnimation.stop();
			instance = null;
			finish();
			break;
		case R.id.androidr_retrybutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		}
	}
	
	/**
	 * Builds the start state, then may switch to connecting for a USB link and finally replays the
	 * saved currentStep. instance is set right after the layout, so outside calls reach the new
	 * screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_recovery);
		instance = this;
		
		hintView = (LinearLayout)this.findViewById(R.id.product_drtishiview);
		hintView.setVisibility(View.VISIBLE);
		progressView = (LinearLayout)this.findViewById(R.id.product_drprogressview);
		progressView.setVisibility(View.INVISIBLE);
		
		TextView tv = (TextView)this.findViewById(R.id.product_drtitlelabel);
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setText(R.string.drtitle);

		tv = (TextView)this.findViewById(R.id.product_drtishilabel1);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(Html.fromHtml("Download and Install Android Phone Recovery from Example Corp official site:" + "<br/> " +
				"<a href=\"" + "http://www.examplecorp.example" + "\">" + "<font color=\'#00FF00\'>" + "http://www.examplecorp.example" + "</font>" + "</a>"));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv = (TextView)this.findViewById(R.id.product_drtishilabel2);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.drtishilabel2);

		wifiButton = (Button)this.findViewById(R.id.androidr_wifibutton);
		wifiButton.setText(R.string.wificonnection);
		wifiButton.setTextColor(Color.WHITE);
		wifiButton.setTextSize(20);
		wifiButton.setOnClickListener(this);
		wifiButton.setOnTouchListener(this);
		
		backButton = (Button)this.findViewById(R.id.androidr_backbutton);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		
		retryButton = (Button)this.findViewById(R.id.androidr_retrybutton);
		retryButton.setText(R.string.retrywificonnection);
		retryButton.setTextColor(Color.WHITE);
		retryButton.setTextSize(20);
		retryButton.setOnClickListener(this);
		retryButton.setOnTouchListener(this);
		retryButton.setVisibility(View.INVISIBLE);
		
		progressImage = (ImageView)this.findViewById(R.id.product_drpgsprogressimg);
		progressImage.setImageResource(R.drawable.pgsani);
		progressAnimation = (AnimationDrawable)progressImage.getDrawable();
		
		statusLabel = (TextView)this.findViewById(R.id.product_drpgstishilabel);
		statusLabel.setTextSize(16);
		statusLabel.setText("");
		progressLabel = (TextView)this.findViewById(R.id.product_drpgsprogresslabel);
		progressLabel.setTextSize(16);
		progressLabel.setText("");
		
		// The flag belongs to each instance, so a new screen starts with it false. The replay
		// below sets it again for steps 6 and 8.
		scanFinished = false;
		
		// getStringExtra returns null when the extra is absent, and the next line would then throw
		// NullPointerException. Every launcher of this screen must therefore put a USBConnect
		// extra.
		String USBConnect = this.getIntent().getStringExtra("USBConnect");
		if (USBConnect.equalsIgnoreCase("1")) {
			showConnecting();
		}
		
		Log.v("DR", "----> AndroidRecoveryCurrentStep = " + currentStep);
		// Replay of the saved step. Steps 0 and 3 leave the hint panel showing. Step 5 becomes
		// showScanning. Step 7 becomes showRecovering with an empty name and "0.00%". This can
		// override the connecting state just set from USBConnect.
		if (currentStep == 1) {
			showConnecting();
		} else if (currentStep == 2) {
			showConnected();
		} else if (currentStep == 3) {
		} else if (currentStep == 4) {
			showScanning();
		} else if (currentStep == 5) {
			showScanning();
		} else if (currentStep == 6) {
			showScanFinished();
		} else if (currentStep == 7) {
			showRecovering("", 0);
		} else if (currentStep == 8) {
			showRecoveryFinished();
		}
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
	 * On ACTION_DOWN it dims the touched button's background to alpha 100, and on ACTION_UP it
	 * restores 255. Returning false lets onClick still run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.androidr_wifibutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				wifiButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				wifiButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidr_backbutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				backButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				backButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidr_retrybutton:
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
