/*
 * Serves as the home screen. It registers itself as androidService.mainActivity, starts that
 * service, and sizes and places a centred icon and three buttons from the screen size. Clicking a
 * button opens the recovery, transfer or manager screen. Its public final methods can be called
 * from any thread: each posts a small Runnable to the UI thread, which looks up the target
 * screen's static instance and skips the update when that screen is not open. Address, port and
 * message pass through static fields: a setter writes them first, and the Runnable reads them only
 * when it runs.
 */
package com.pelvimex.mobilemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvimex.mobilemanager.R;
import com.pelvimex.mobilemanager.contacts.SystemInfo;
import com.pelvimex.mobilemanager.servers.androidService;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	private Button recoveryButton;
	private Button transferButton;
	private Button managerButton;
	
	/**
	 * Replaced on each onCreate with a new SystemInfo bound to this activity.
	 */
	public static SystemInfo controller;
	/**
	 * Written by the setters below and read by the Set*Runnable classes on the UI thread, so a
	 * second call before the first Runnable runs replaces the value both Runnables see.
	 */
	static String message = "";
	static String address = "";
	static int port = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Set before the service starts; the Start*OverUsbRunnable classes use
		// androidService.mainActivity as the context for starting their screens.
		androidService.mainActivity = this;
		Log.v("DR", "----> androidService.SERVER_PORT = " + androidService.port);
		Log.v("DR", "----> "  + " MainActivity onCreate");
		Intent intent = new Intent(this, androidService.class);
        startService(intent);
        
        controller = new SystemInfo(this);
        Log.v("DR", "----> " + " MainActivity Init ui");
        
        DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenWidth  = dm.widthPixels;
    	int screenHeight = dm.heightPixels;
    	
    	// getIdentifier returns 0 when the platform has no such dimension, and the height is then
    	// left whole; with 1920 pixels and a 75-pixel bar the usable height becomes 1845, as in
    	// the example below.
    	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) { 
        	screenHeight = screenHeight - getResources().getDimensionPixelSize(resourceId);
        }		
    	
    	ImageView cIcon = (ImageView)findViewById(R.id.main_roundimg);
    	float icon_ReSize = 1.0f;
    	// fit the 400x710 layout into the screen using the smaller scale
    	if( (float)screenWidth/400.0f > (float)screenHeight/710.0f )
    		icon_ReSize = (float)screenHeight/710.0f;
    	else
    		icon_ReSize = (float)screenWidth/400.0f;
    	// Example: a 1080x1845 usable area gives scales 2.7 and about 2.599. The smaller wins, so
    	// the icon shows about 1039x1845.
    	// Scaling below is applied about the view's pivot, which is its centre by default, so
    	// centring the unscaled 400x710 view centres the scaled icon too. Integer division
    	// truncates: with width 1080, (1080 - 400)/2 = 340.
    	int cIconX = (screenWidth - 400) / 2;
    	// On a screen shorter than 710 pixels this goes negative, e.g. (600 - 710) / 2 = -55, yet
    	// the centre still lands at -55 + 355 = 300, the middle of the screen.
    	int cIconY = (screenHeight - 710) / 2;
    	cIcon.setX(cIconX);
    	cIcon.setY(cIconY);
    	cIcon.setScaleX(icon_ReSize);
    	cIcon.setScaleY(icon_ReSize);
    	
        recoveryButton = (Button)findViewById(R.id.datarecovery_button);
        recoveryButton.setText(R.string.android_recovery);//android_recovery
        recoveryButton.setTextColor(Color.BLACK);
        recoveryButton.setTextSize(14.0f);
        recoveryButton.setOnClickListener(this);
        recoveryButton.setOnTouchListener(this);
    	// Buttons are placed at fractions of the usable area, so with 1080x1845 this one sits at x
    	// 216, y 276.75; the 0.8 scale shrinks it about its centre without moving that centre.
    	recoveryButton.setX((float)(screenWidth * 0.2));
    	recoveryButton.setY((float)(screenHeight * 0.15));
    	recoveryButton.setScaleX(0.8f);
    	recoveryButton.setScaleY(0.8f);
        
        
        transferButton = (Button)findViewById(R.id.transfer_button);
        transferButton.setText(R.string.android_transfer);//android_transfer
        transferButton.setTextColor(Color.BLACK);
        transferButton.setTextSize(14.0f);
        transferButton.setOnClickListener(this);
        transferButton.setOnTouchListener(this);
        // Set at 0.1 of the width, left of the other two buttons at 0.2, and at 0.4 of the height,
        // between their 0.15 and 0.65.
        transferButton.setX((float)(screenWidth * 0.1));
        transferButton.setY((float)(screenHeight * 0.4));
        transferButton.setScaleX(0.8f);
        transferButton.setScaleY(0.8f);
        
        managerButton = (Button)findViewById(R.id.manager_button);
        managerButton.setText(R.string.android_manager);//android_manager
        managerButton.setTextColor(Color.BLACK);
        managerButton.setTextSize(14.0f);
        managerButton.setOnClickListener(this);
        managerButton.setOnTouchListener(this);
        managerButton.setX((float)(screenWidth * 0.2));
        managerButton.setY((float)(screenHeight * 0.65));
        managerButton.setScaleX(0.8f);
        managerButton.setScaleY(0.8f);

    	//set version label
    	TextView versionLabel = (TextView)findViewById(R.id.main_versionlabel);
    	versionLabel.setText("Ver:2.0.4");
    	versionLabel.setTextSize(10);
    	versionLabel.setX(10);
    	// Kept 50 pixels above the bottom of the usable height, so the status bar deduction also
    	// raises it.
    	versionLabel.setY(screenHeight - 50);
    	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dims the pressed button's background to alpha 100 of 255 on ACTION_DOWN and restores
		// full opacity on ACTION_UP; other actions leave the alpha unchanged.
		switch (v.getId()) {
		case R.id.datarecovery_button:
			if( event.getAction() == MotionEvent.ACTION_DOWN )
	    	{
	    		recoveryButton.getBackground().setAlpha(100);
	    	}
	    	else if (event.getAction()==MotionEvent.ACTION_UP)
	    	{
	    		recoveryButton.getBackground().setAlpha(255);
	    	}
			break;
		case R.id.transfer_button:
			if( event.getAction() == MotionEvent.ACTION_DOWN )
	    	{
				transferButton.getBackground().setAlpha(100);
	    	}
	    	else if (event.getAction()==MotionEvent.ACTION_UP)
	    	{
	    		transferButton.getBackground().setAlpha(255);
	    	}
			break;
		case R.id.manager_button:
			if( event.getAction() == MotionEvent.ACTION_DOWN )
	    	{
				managerButton.getBackground().setAlpha(100);
	    	}
	    	else if (event.getAction()==MotionEvent.ACTION_UP)
	    	{
	    		managerButton.getBackground().setAlpha(255);
	    	}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs and onClick is reached.
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		// Each button opens its screen with USBConnect set to "0"; the Start*OverUsbRunnable
		// classes open the same screens with "1".
		switch (v.getId()) {
		case R.id.datarecovery_button:
			Intent recoveryIntent = new Intent();
			recoveryIntent.setClass(MainActivity.this, AndroidRecoveryActivity.class);
			recoveryIntent.putExtra("USBConnect", "0");
			startActivity(recoveryIntent);
			break;

		case R.id.transfer_button:
			Intent transferIntent = new Intent();
			transferIntent.setClass(MainActivity.this, AndroidTransferActivity.class);
			transferIntent.putExtra("USBConnect", "0");
			startActivity(transferIntent);
			break;
		case R.id.manager_button:
			Intent managerIntent = new Intent();
			managerIntent.setClass(MainActivity.this, AndroidManagerActivity.class);
			managerIntent.putExtra("USBConnect", "0");
			startActivity(managerIntent);
			break;
			
		default:
			break;
		}
	}
	
	// Forward screen updates of the recovery, transfer and manager activities to the UI thread
	public final void closeRecoveryScreen() {
		runOnUiThread(new CloseRecoveryRunnable(this));
	}
	
	/**
	 * On the recovery screen, update calls showRecoveryFinished, reload showScanFinished, clear
	 * showScanning, resume showWifiFailed, pause showConnected and refresh showConnecting.
	 */
	public final void updateRecoveryScreen() {
		runOnUiThread(new UpdateRecoveryRunnable(this));
	}
	
	public final void reloadRecoveryScreen() {
		runOnUiThread(new ReloadRecoveryRunnable(this));
	}
	
	public final void clearRecoveryScreen() {
		runOnUiThread(new ClearRecoveryRunnable(this));
	}
	
	public final void resumeRecoveryScreen() {
		runOnUiThread(new ResumeRecoveryRunnable(this));
	}
	
	public final void pauseRecoveryScreen() {
		runOnUiThread(new PauseRecoveryRunnable(this));
	}
	
	public final void refreshRecoveryScreen() {
		runOnUiThread(new RefreshRecoveryRunnable(this));
	}
	
	/**
	 * The field is written before posting so that SetPortRunnable reads this value and passes it
	 * to the recovery screen's updateProgress.
	 */
	public final void setPort(int port) {
		this.port = port;
		runOnUiThread(new SetPortRunnable(this));
	}
	
	/**
	 * Delivered to the manager screen's showMessage.
	 */
	public final void setMessage(String message) {
		this.message = message;
		runOnUiThread(new SetMessageRunnable(this));
	}
	
	/**
	 * Shares address and port with the transfer and manager setters; the recovery screen receives
	 * them through showRecovering.
	 */
	public final void setAddressAndPort(String address, int port) {
		this.address = address;
		this.port = port;
		runOnUiThread(new SetAddressAndPortRunnable(this));
	}
	
	public final void startRecoveryOverUsb() {
		runOnUiThread(new StartRecoveryOverUsbRunnable(this));
	}
	
	/**
	 * Reaches the transfer screen's showTransferProgress.
	 */
	public final void setTransferAddress(String address, int port) {
		this.address = address;
		this.port = port;
		runOnUiThread(new SetTransferAddressRunnable(this));
	}
	
	/**
	 * On the transfer screen, refresh shows connecting, pause shows connected, resume shows Wi-Fi
	 * failed, clear calls markTransferring and reload calls showTransferFinished.
	 */
	public final void refreshTransferScreen() {
		runOnUiThread(new RefreshTransferRunnable(this));
	}
	
	public final void pauseTransferScreen() {
		runOnUiThread(new PauseTransferRunnable(this));
	}
	
	public final void resumeTransferScreen() {
		runOnUiThread(new ResumeTransferRunnable(this));
	}
	
	public final void clearTransferScreen() {
		runOnUiThread(new ClearTransferRunnable(this));
	}
	
	public final void reloadTransferScreen() {
		runOnUiThread(new ReloadTransferRunnable(this));
	}
	
	public final void startTransferOverUsb() {
		runOnUiThread(new StartTransferOverUsbRunnable(this));
	}
	
	/**
	 * Reaches the manager screen's showProgress.
	 */
	public final void setManagerAddress(String address, int port) {
		this.address = address;
		this.port = port;
		runOnUiThread(new SetManagerAddressRunnable(this));
	}
	
	/**
	 * On the manager screen, resume shows Wi-Fi failed, pause shows connected and refresh shows
	 * connecting.
	 */
	public final void resumeManagerScreen() {
		runOnUiThread(new ResumeManagerRunnable(this));
	}
	
	public final void pauseManagerScreen() {
		runOnUiThread(new PauseManagerRunnable(this));
	}
	
	public final void refreshManagerScreen() {
		runOnUiThread(new RefreshManagerRunnable(this));
	}
	
	public final void startManagerOverUsb() {
		runOnUiThread(new StartManagerOverUsbRunnable(this));
	}
	
}
