package com.dordatix.Activities.AgendaItemEdit;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dordatix.R;

import java.io.IOException;

/**
 * Popup-style activity showing a camera preview in a dimmed, transparent window, with buttons to
 * start and stop the preview.
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback
{
	private static int SPLASH_TIME_OUT = 1000; // delay before opening the camera, in ms

	Camera camera;
	boolean previewing = false;
	final Handler handler = new Handler();
	Runnable openCameraTask;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // requesting to turn the title OFF

		// you can easily change the background view transparency here
		getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT) );

		// it makes all the views behind this activity appear dimmed
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.activity_video_record);

		Button buttonStartCameraPreview=(Button)findViewById(R.id.startcamerapreview);
		Button buttonStopCameraPreview=(Button)findViewById(R.id.stopcamerapreview);

		getWindow().setFormat(PixelFormat.UNKNOWN);

		surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// opens the camera and starts the preview; onResume posts it after a short delay
		openCameraTask = new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread SPLASH_TIME_OUT ms after onResume. previewing
				// becomes true only after startPreview returns.
				if (camera != null) {
					return;
				}
				camera = Camera.open();
				if (camera != null) {
					try {
						camera.setPreviewDisplay(surfaceHolder);
						camera.startPreview();
						previewing = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};

		buttonStartCameraPreview.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The guard stops a second Camera.open while a preview is already running.
				if (!previewing){
					camera = Camera.open();
					if (camera != null) {
						try {
							camera.setPreviewDisplay(surfaceHolder);
							camera.startPreview();
							previewing = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}});

		buttonStopCameraPreview.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stopping releases the camera and clears the field, so starting again must reopen
				// it.
				if (camera != null && previewing) {
					camera.stopPreview();
					camera.release();
					camera = null;
					previewing = false;
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(openCameraTask);
		handler.postDelayed(openCameraTask, SPLASH_TIME_OUT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(openCameraTask);
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// dimAmount 0.2 sets how strongly FLAG_DIM_BEHIND dims. Size uses integer division: on a
		// 1080 x 1920 display, width is 1080*6/7 = 925 and height is 1920*4/7 = 1097.
		wlp.dimAmount = 0.2f;
		wlp.width = (window.getWindowManager().getDefaultDisplay().getWidth() * 6) / 7; // sets the width of the popup
		wlp.height = (window.getWindowManager().getDefaultDisplay().getHeight() * 4) / 7; // sets a good height for the popup here

		window.setAttributes(wlp);

		// this sets the activity background to be transparent
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}
}
