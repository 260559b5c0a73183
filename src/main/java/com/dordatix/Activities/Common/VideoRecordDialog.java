/*
 * Records a video clip from a device camera inside a borderless dialog and hands the saved file's
 * path and name to a registered listener. Shortly after the view is created, it opens camera 0 and
 * starts its preview on the dialog's surface. A tap on the record view toggles between two
 * methods. startVideoRecording prepares the MediaRecorder and starts a one-second countdown Timer.
 * stopVideoRecording finalizes the file, pops the back stack and notifies the listener. The
 * surface callbacks, the switch button and the recording methods share the camera and recorder
 * fields, and the Timer thread reaches the UI only by posting to the handler.
 */
package com.dordatix.Activities.Common;

import android.app.DialogFragment;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.R;
import com.dordatix.Utils.Constants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordDialog extends DialogFragment implements View.OnTouchListener, SurfaceHolder.Callback {

    public interface VideoRecordDialogInterface {
        void VideoRecordEnd(String filePath, String fileName);
    }
    /**
     * Receives the file path and name when a recording stops; while it is null, nothing is
     * notified.
     */
    private VideoRecordDialog.VideoRecordDialogInterface videoRecordDialogInterfaceHandler;

    /**
     * These are static, so they hold the file from the most recent initRecorder call across every
     * instance of the dialog, and stopVideoRecording reports whatever they hold at that moment.
     */
    private static String mFileName = null;
    private static String mFilePath = null;
    /**
     * Bound to the thread that constructs the fragment; Update uses it to run UI changes there
     * instead of on the Timer's background thread.
     */
    private final Handler handler = new Handler();
    private TextView secondTxt;
    private TextView startEndTxt;
    private LinearLayout videoIconLin;
    public MediaRecorder videoRecord = new MediaRecorder();
    private Camera mCamera = null;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Boolean is_recording = false;
    /**
     * Delay in milliseconds before each camera open that onCreateView and the switch button post.
     */
    private static int SPLASH_TIME_OUT = 100;
    /**
     * False selects camera id 0 and true selects camera id 1; surfaceCreated uses it to reopen the
     * camera last chosen with the switch button.
     */
    private Boolean cam_chanel = false;
    private TimerTask second;
    private Timer timer;
    /**
     * Seconds left in the countdown; the Timer thread writes it and the runnable posted in Update
     * reads it.
     */
    private int timer_sec = 0;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // videoRecord starts non-null, so both fields are null only after surfaceDestroyed has
        // released them. The camera is opened first because openCamera releases mCamera before
        // reopening and needs it non-null.
        if (mCamera == null && videoRecord == null) {
            mCamera = Camera.open(cam_chanel ? 1 : 0);
            openCamera(cam_chanel ? 1 : 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Calling reset before release returns the recorder to its idle state. Nulling both fields
        // afterwards lets surfaceCreated reopen the camera when the surface comes back.
        if (videoRecord != null) {
            videoRecord.reset();
            videoRecord.release();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
        }
        mCamera = null;
        videoRecord = null;
    }

    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The file name is the current time in milliseconds plus ".3gp". For example, 12345 gives
     * "12345.3gp", stored under Constants.dordatixPath.
     */
    private void initRecorder(Surface surface, int cam_id) throws IOException {
        long curTime = System.currentTimeMillis();
        mFileName = curTime + ".3gp";
        mFilePath = Constants.dordatixPath + curTime + ".3gp";
        // The camera must be unlocked before setCamera so that the MediaRecorder can take it over.
        mCamera.unlock();

        if (videoRecord == null)
            videoRecord = new MediaRecorder();

        // The setters run in the order MediaRecorder requires: sources before the output format,
        // the format before the output file, limits and encoders, and all of them before prepare.
        videoRecord.setPreviewDisplay(surface);
        videoRecord.setCamera(mCamera);
        videoRecord.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        videoRecord.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        videoRecord.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        videoRecord.setOutputFile(mFilePath);
        videoRecord.setMaxDuration(50000); // Set max duration 50 sec.
        videoRecord.setMaxFileSize(10000000); // Set max file size 10 MB
        videoRecord.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        videoRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 90 degrees matches the display orientation set in openCamera, so the saved clip has the
        // same rotation as the preview.
        videoRecord.setOrientationHint(90);

        try {
            videoRecord.prepare();
        } catch (IllegalStateException e) {
            // This is thrown if the previous calls are not called with the
            // proper order
            e.printStackTrace();
        }
    }

    public void setVideoRecordDialogInterfaceHandler(VideoRecordDialog.VideoRecordDialogInterface handler) {
        videoRecordDialogInterfaceHandler = handler;
    }

    public VideoRecordDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_record_dialog, container, false);

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

        secondTxt = (TextView) v.findViewById(R.id.second_txt);
        startEndTxt = (TextView) v.findViewById(R.id.start_end_txt);
        videoIconLin = (LinearLayout) v.findViewById(R.id.video_icon_lin);

        View videoView = v.findViewById(R.id.video_record_view);
        videoView.setOnTouchListener(this);

        View fromButton = v.findViewById(R.id.img_close);
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoRecording();
            }
        });

        View switchButton = v.findViewById(R.id.camera_switch_lin);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the camera choice and reopens the other camera after 100 ms. The flag
                // changes first, so a later surfaceCreated reopens the same camera.
                if (cam_chanel) {
                    cam_chanel = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openCamera(0);
                        }
                    }, SPLASH_TIME_OUT);
                } else {
                    cam_chanel = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openCamera(1);
                        }
                    }, SPLASH_TIME_OUT);
                }
            }
        });

        videoIconLin.setVisibility(View.GONE);

        surfaceView = (SurfaceView) v.findViewById(R.id.surface_camera);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Opens camera 0 100 ms after the view is created. A camera is opened here before
        // openCamera is called because openCamera begins by releasing the current one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCamera = Camera.open(0);
                openCamera(0);
            }
        }, SPLASH_TIME_OUT);

        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is handled, so each tap toggles recording once; returning true
                // consumes the rest of the gesture.
                if (is_recording) {
                    stopVideoRecording();
                } else {
                    startVideoRecording();
                }
                break;
        }

        return true;
    }

    public void openCamera(int camId) {
        // Precondition: mCamera must already be open, since it is released unconditionally before
        // the camera with camId is opened.
        mCamera.release();
        mCamera = null;
        mCamera = Camera.open(camId);

        try {
            // Rotates the preview 90 degrees to match the recorder's orientation hint. Exceptions
            // from the preview setup are swallowed, which leaves the newly opened camera without a
            // running preview.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (RuntimeException | IOException e) {}
    }

    private void startVideoRecording() {
        startEndTxt.setText(getString(R.string.video_recording_end_label));
        is_recording = true;
        // The countdown starts before the recorder is prepared, so timer is already non-null when
        // the catch block cancels it.
        testStart();

        videoIconLin.setVisibility(View.GONE);

        try {
            initRecorder(surfaceHolder.getSurface(), 1);
            videoRecord.start();
        } catch (IOException e) {
            e.printStackTrace();
            // If prepare or start fails, the state returns to not recording and the recorder is
            // reset, so a later tap can build it again.
            is_recording = false;
            timer.cancel();
            videoRecord.reset();
        }
    }

    private void stopVideoRecording() {
        // Cancelling first stops further countdown ticks even when nothing was being recorded.
        if (timer != null)
            timer.cancel();
        if (is_recording) {
            is_recording = false;
            // stop finalizes the output file before the listener receives its path and name below.
            videoRecord.stop();
            videoRecord.reset();

            this.getFragmentManager().popBackStack();
            if (videoRecordDialogInterfaceHandler != null)
                videoRecordDialogInterfaceHandler.VideoRecordEnd(mFilePath, mFileName);

        } else {
            this.getFragmentManager().popBackStack();
        }
    }

    public void testStart() {
        // A 30-second countdown, so the countdown ends a recording before the recorder's 50000 ms
        // limit is reached.
        timer_sec = 30;
        second = new TimerTask() {
            @Override
            public void run() {
                Log.i("Test", "Timer start");
                Update();

                timer_sec--;
            }
        };

        timer = new Timer();
        // The first tick runs immediately, then once every 1000 ms on the Timer's own thread. Each
        // tick posts an update and then decrements, so after about 31 ticks timer_sec reaches -1
        // and the posted runnable stops the recording.
        timer.schedule(second, 0, 1000);
    }

    protected void Update() {
        Runnable updater = new Runnable() {
            public void run() {
                // Runs on the handler's thread. A negative count means the countdown has run out;
                // otherwise the remaining seconds are shown, for example "12 s".
                if (timer_sec < 0) {
                    if (is_recording) {
                        stopVideoRecording();
                    }
                } else {
                    secondTxt.setText(timer_sec + " s");
                }
            }
        };
        handler.post(updater);
    }

    @Override
    public void onStart() {
        super.onStart();

        //display parameters for the dialog box
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // Multiplying before the integer division keeps precision: a 1080-pixel-wide display gives
        // 6 * 1080 / 7 = 6480 / 7 = 925 pixels.
        params.width = 6 * window.getWindowManager().getDefaultDisplay().getWidth() / 7;
        params.height = 6 * window.getWindowManager().getDefaultDisplay().getHeight() / 7;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
