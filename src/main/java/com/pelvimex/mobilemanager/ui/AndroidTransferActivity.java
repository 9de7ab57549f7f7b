/*
 * Android screen for transferring data from a phone through a PC program. It starts on a hint
 * panel with a download link and a Wi-Fi button that opens the scanner. Outside code drives it
 * through the static instance with connecting, connected, Wi-Fi failed, transfer progress and
 * transfer finished states. The static transferring flag gates progress updates: markTransferring
 * sets it, while the connect, fail and finish states clear it, so a transfer must be marked after
 * the connection is shown. onCreate replays the static currentStep so a reopened screen shows its
 * last status.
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

public class AndroidTransferActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Set in onCreate and cleared by the back button or onDestroy. Callers must check it for null
	 * before calling a show method.
	 */
	public static AndroidTransferActivity instance = null;
	private Button wifiButton;
	private Button backButton;
	private Button retryButton;
	
	private LinearLayout hintView;
	private LinearLayout progressView;
	private TextView statusLabel;
	private TextView progressLabel;
	private ImageView progressImage;
	private AnimationDrawable progressAnimation;
	
	// 0:init, 1:connecting, 2:connected 3:wifi failed 4:transferring 5:transfer finished
	public static int currentStep = 0;
	/**
	 * Static, so markTransferring can set it with or without a live screen. While it is false,
	 * showTransferProgress draws nothing.
	 */
	public static Boolean transferring = false;
	
	/**
	 * Must be called after showConnecting or showConnected, because both clear the flag again and
	 * would drop the progress updates that follow.
	 */
	public static void markTransferring() {
		transferring = true;
	}
	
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
		transferring = false;
	}
	
	/**
	 * Ignored unless transferring is set; in that case currentStep also stays unchanged. When it
	 * is set, a call with "b.mp4" and 5025 shows "Transferring b.mp4..." and "50.25%".
	 */
	public void showTransferProgress(String fileName, int percent) {
		if (transferring) {
			hintView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			if (!progressAnimation.isRunning()) {
				progressAnimation.start();
			}
			
			statusLabel.setText("Transferring" + " " + fileName +"..."); 
			// Hundredths of a percent, e.g. 9900 gives "99.00%".
			progressLabel.setText(String.format("%d.%02d%%", percent / 100,
					percent % 100));
			retryButton.setVisibility(View.INVISIBLE);
			
			currentStep = 4;
			progressImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears transferring, so progress calls are ignored until markTransferring runs again.
	 */
	public void showConnected() {
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("Phone connected." + "Please click \"Start\" on program to transfer data.");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 2;
		progressImage.setVisibility(View.INVISIBLE);
		transferring = false;
	}
	
	/**
	 * The only state that shows the retry button. It also clears transferring.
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
		transferring = false;
	}
	
	/**
	 * Clears transferring first, so a late progress update is dropped instead of overwriting the
	 * finished text.
	 */
	public void showTransferFinished() {
		transferring = false;
		
		hintView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if (!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
		
		statusLabel.setText("transfer finished.");
		progressLabel.setText("");
		retryButton.setVisibility(View.INVISIBLE);
		
		currentStep = 5;
		progressImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The Wi-Fi and retry buttons both open CaptureActivity with request code 2, which hands its
	 * decoded text to PcConnector itself.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.androidtsf_wifibutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		// Leaves currentStep and transferring as they were, so the next screen's replay starts
		// from them.
		case R.id.androidtsf_backbutton:
			progressAnimation.stop();
			instance = null;
			finish();
			break;
		case R.id.androidtsf_retrybutton:
		{
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivityForResult(intent, 2);
		}
			break;
		}
	}
	
	/**
	 * Builds the start state, applies the USB extra, then replays the saved currentStep.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_transfer);
		instance = this;
		
		hintView = (LinearLayout)this.findViewById(R.id.product_tsftishiview);
		hintView.setVisibility(View.VISIBLE);
		progressView = (LinearLayout)this.findViewById(R.id.product_tsfprogressview);
		progressView.setVisibility(View.INVISIBLE);
		
		TextView tv = (TextView)this.findViewById(R.id.product_tsftitlelabel);
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setText(R.string.tsftitle);

		tv = (TextView)this.findViewById(R.id.product_tsftishilabel1);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(Html.fromHtml("Download and Install Android Phone Transfer from Example Corp official site:" + "<br/> " +
				"<a href=\"" + "http://www.examplecorp.example" + "\">" + "<font color=\'#00FF00\'>" + "http://www.examplecorp.example" + "</font>" + "</a>"));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv = (TextView)this.findViewById(R.id.product_tsftishilabel2);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.drtishilabel2);

		wifiButton = (Button)this.findViewById(R.id.androidtsf_wifibutton);
		wifiButton.setText(R.string.wificonnection);
		wifiButton.setTextColor(Color.WHITE);
		wifiButton.setTextSize(20);
		wifiButton.setOnClickListener(this);
		wifiButton.setOnTouchListener(this);
		
		backButton = (Button)this.findViewById(R.id.androidtsf_backbutton);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		
		retryButton = (Button)this.findViewById(R.id.androidtsf_retrybutton);
		retryButton.setText(R.string.retrywificonnection);
		retryButton.setTextColor(Color.WHITE);
		retryButton.setTextSize(20);
		retryButton.setOnClickListener(this);
		retryButton.setOnTouchListener(this);
		retryButton.setVisibility(View.INVISIBLE);
		
		progressImage = (ImageView)this.findViewById(R.id.product_tsfpgsprogressimg);
		progressImage.setImageResource(R.drawable.pgsani);
		progressAnimation = (AnimationDrawable)progressImage.getDrawable();
		
		statusLabel = (TextView)this.findViewById(R.id.product_tsfpgstishilabel);
		statusLabel.setTextSize(16);
		statusLabel.setText("");
		progressLabel = (TextView)this.findViewById(R.id.product_tsfpgsprogresslabel);
		progressLabel.setTextSize(16);
		progressLabel.setText("");

		// getStringExtra returns null when the extra is absent, and the next line would then throw
		// NullPointerException. Launchers must therefore put a USBConnect extra.
		String USBConnect = this.getIntent().getStringExtra("USBConnect");
		if (USBConnect.equalsIgnoreCase("1")) {
			// A USB link skips connecting and goes straight to connected, which also clears
			// transferring.
			showConnected();
		}
		
		// Replay of the saved step. Steps 0 and 5 leave the hint panel showing. Step 4 shows
		// "0.00%" only if transferring is still set, otherwise the hint stays. Step 1 or 3
		// overrides a USB connected state.
		if (currentStep == 3) {
			showWifiFailed();
		} else if (currentStep == 2) {
			showConnected();
		} else if (currentStep == 1) {
			showConnecting();
		} else if (currentStep == 4) {
			// With USBConnect "1", the showConnected above has already cleared transferring. This
			// call then draws nothing, and the connected text stays.
			showTransferProgress("", 0);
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
		case R.id.androidtsf_wifibutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				wifiButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				wifiButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidtsf_backbutton:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				backButton.getBackground().setAlpha(100);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				backButton.getBackground().setAlpha(255);
			}
			break;
		case R.id.androidtsf_retrybutton:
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
