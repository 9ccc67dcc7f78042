/*
 * Wraps a SurfaceView and adds it to the shared control layout. The camera opens and its preview
 * starts only once that surface is created, and surfaceDestroyed stops and frees it through
 * release. The focus and picture methods all call into that camera, so they need the surface to
 * have been created and not yet destroyed. Focus results go to helper callbacks that are given
 * this object. The running flag is volatile because startFocus hands this object to another
 * thread, and stopFocus and release clear the flag.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;

import unnamed.AutoFocusListener;
import unnamed.AutoFocusRunnable;
import unnamed.ExtensionUtil;
import unnamed.FocusLogCallback;
import unnamed.ShutterSoundCallback;

/**
 * Camera preview view (a SurfaceView it places on the screen): opens the camera and starts the
 * preview when its surface is ready.
 */
public class CamView implements SurfaceHolder.Callback, IBase {
	private static String TAG = "Nxt";
	public Context context;
	public SurfaceView view;
	public volatile boolean running = false;
	public String eventName;
	private IEvent event;
	private Camera camera;
	private String elementId;

	public CamView(Context context, IEvent event, String options) {
		this.context = context;
		this.event = event;
		view = new SurfaceView(context);
		view.getHolder().addCallback(this);
		IOIOScript.registerControl(view, options);
	}

	public static String getTag() {
		return TAG;
	}

	public static IEvent getEvent(CamView view) {
		return view.event;
	}

	@Override
	public void SetId(String id) {
		elementId = id;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera; any failure here, including having
			// no such camera, is only logged and leaves the preview unstarted.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Failed to start camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	// Focuses once; the script's callback gets the result.
	public void autoFocus(String callback) {
		// The callback name is stored before focusing starts, so it is already set when the
		// listener built from this object runs.
		eventName = callback;
		camera.autoFocus(new AutoFocusListener(this));
	}

	// Keeps focusing until stopFocus.
	public void startFocus() {
		running = true;
		new Thread(new AutoFocusRunnable(this)).start();
	}

	public void stopFocus() {
		running = false;
	}

	public void triggerAutoFocus() {
		camera.autoFocus(new FocusLogCallback(this));
	}

	public void takePicture(final String file) {
		camera.takePicture(new ShutterSoundCallback(this), null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				try (FileOutputStream out = new FileOutputStream(ExtensionUtil.resolvePath(file, IOIOScript.appDir))) {
					out.write(data);
				} catch (Exception e) {
					Log.e(TAG, "Failed to save picture", e);
				}
				// Taking a picture stops the preview, so it is restarted here whether or not
				// writing the JPEG bytes succeeded.
				cam.startPreview();
			}
		});
	}

	public void release() {
		running = false;
		// With the camera already gone, release only clears the flag, so it can run again, for
		// example from surfaceDestroyed after an earlier call.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		camera = null;
	}
}
