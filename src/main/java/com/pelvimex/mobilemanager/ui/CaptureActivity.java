/*
 * Scanner screen that decodes a code from the camera and starts a PC session with the decoded
 * text. Once the preview surface exists, it opens the camera and builds a CaptureHandler that runs
 * decoding and calls back into handleDecode, which starts the session and finishes. The camera
 * opens either in onResume or in surfaceCreated, depending on whether the surface is already
 * ready. onPause quits the handler and closes the camera, so every resume opens both afresh. The
 * InactivityTimer is created in onCreate, restarted on a decode and stopped in onDestroy.
 */
package com.pelvimex.mobilemanager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvimex.mobilemanager.R;
import com.pelvimex.mobilemanager.camera.CameraManager;
import com.pelvimex.mobilemanager.decode.CaptureHandler;
import com.pelvimex.mobilemanager.decode.InactivityTimer;
import com.pelvimex.mobilemanager.servers.PcConnector;
import com.pelvimex.mobilemanager.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback
{  
	private CaptureHandler cameraHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It tells onResume whether it can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean surfaceReady;
    private Vector decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    
    /**
     * An open failure closes the scanner, back to the screen that opened it, as no handler is
     * built and nothing could be decoded.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
       try {
                CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
                finish();
                return;
        } catch (RuntimeException e) {
                finish();
                return;
        }
        // Built only when absent. onPause sets it to null, so each resume after a pause builds a
        // new one.
        if (cameraHandler == null) {
                cameraHandler = new CaptureHandler(this, decodeFormats, characterSet);
        } 
    }
    
    public final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }	
    
    // Passes the decoded text to the PC session and closes the scanner.
    public final void handleDecode(com.google.zxing.Result result) {
        inactivityTimer.restart();
        PcConnector.startSession(result.getText());
        CaptureActivity.this.finish();
    }	
    
	 /**
	  * Returns null until the camera opens, and again after onPause.
	  */
	 public final Handler getHandler() {
		return cameraHandler;
	}
	    
    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
        
    }

    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.camera_main);

        // Must run before initCamera, which reaches the camera through CameraManager.getInstance.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        
        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);
    }    
    
    protected void onDestroy() {
        inactivityTimer.stop();
        super.onDestroy(); 
    }

    /**
     * Quits the decoding handler and drops it before the camera driver is closed.
     */
    protected void onPause() {
        super.onPause();
        if (cameraHandler != null) {
            cameraHandler.quit();
            cameraHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            // The surface is not ready yet, so the camera opens later, in surfaceCreated.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        
        decodeFormats = null;
        characterSet = null;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    // The guard keeps a second callback from opening the camera again while the surface is
	    // already marked ready.
	    if (!surfaceReady) {
	        surfaceReady = true;
	        initCamera(holder);
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only resets the flag; the camera itself is closed in onPause.
		surfaceReady = false;
	}
}
