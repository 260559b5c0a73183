/*
 * Records microphone audio into a timestamped .3gp file while the user holds a finger on the
 * record area, with a minutes:seconds counter on screen. A press starts a Timer that posts a UI
 * update through the handler once per second, then builds and starts a MediaRecorder. A release or
 * cancel stops both and closes the dialog by popping the back stack. If stopping succeeded, it
 * then hands the path and file name to the registered callback. The recorder, timer and counter
 * fields are shared by onTouch, testStart and Update, so a press must come before its release.
 */
package com.dordatix.Activities.Common;

import android.app.DialogFragment;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dordatix.R;
import com.dordatix.Utils.Constants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordDialog extends DialogFragment implements View.OnTouchListener {

    /**
     * Receives the full output path and the bare file name, and is only called after a successful
     * stop.
     */
    public  interface AudioRecordDialogInterface {
        void AudioRecordEnd(String _path, String _audio_filename);
    }

    private AudioRecordDialogInterface audioRecordDialogInterfaceHandler;

    public void setAudioRecordDialogInterfaceHandler(AudioRecordDialogInterface audioRecordDialogInterfaceHandler) {
        this.audioRecordDialogInterfaceHandler = audioRecordDialogInterfaceHandler;
    }

    /**
     * Uses the looper of the thread that builds the fragment, so counter text is set on that
     * thread rather than on the Timer's own thread.
     */
    private final Handler handler = new Handler();
    private TimerTask second;
    private Timer timer;
    private TextView minuteTxt;
    private TextView secondTxt;

    private int timer_sec = 0;
    private int timer_min = 0;

    private static String  mFileName = null;
    private static String mFilePath = null;

    private MediaRecorder mRecorder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_record_dialog, container, false);
        minuteTxt = (TextView)v.findViewById(R.id.minute_txt);
        secondTxt = (TextView)v.findViewById(R.id.second_txt);
        View audioView = v.findViewById(R.id.audio_record_view);
        audioView.setOnTouchListener(this);
        View fromButton = v.findViewById(R.id.img_close);
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }

    /**
     * Always returns true so the view keeps getting the gesture; if ACTION_DOWN were not consumed,
     * the UP or CANCEL that stops the recorder would not arrive.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() ) {
            case MotionEvent.ACTION_DOWN: {
                testStart();
                // One timestamp feeds both values, so the reported name always matches the end of
                // the path. For example, curTime 1234 gives "1234.3gp" and Constants.dordatixPath +
                // "1234.3gp".
                long curTime = System.currentTimeMillis();
                mFileName = curTime + ".3gp";
                mFilePath = Constants.dordatixPath + curTime + ".3gp";

                // The calls follow MediaRecorder's required order: source, then output format,
                // then file and encoder, then prepare and start.
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setOutputFile(mFilePath);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                try {
                    mRecorder.prepare();
                } catch (IOException e) {
                    Log.e("LOG_TAG", "prepare() failed");
                    mRecorder.release();
                    mRecorder = null;
                    timer.cancel();
                    return true;
                }

                mRecorder.start();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (timer != null) {
                    timer.cancel();
                }
                if (mRecorder == null) {
                    break;
                }
                boolean recorded = true;
                // stop() throws a RuntimeException when no valid audio was captured, such as a
                // release right after the press; the recorder is still released but the callback
                // is skipped.
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e("LOG_TAG", "stop() failed");
                    recorded = false;
                }
                mRecorder.release();
                mRecorder = null;
                getFragmentManager().popBackStack();
                if(recorded && audioRecordDialogInterfaceHandler != null) {
                    audioRecordDialogInterfaceHandler.AudioRecordEnd(mFilePath, mFileName);
                }
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Resets only the seconds count and schedules the task with no delay and a 1000 ms period, so
     * the display updates at once; the new timer is the one the release cancels.
     */
    public void testStart() {
        timer_sec = 0;
        second = new TimerTask() {// 초단위로 시간을 증가

            @Override
            public void run() {
                Log.i("Test","Timer start");
                Update();
            }
        };
        timer = new Timer();
        timer.schedule(second,0,1000);// 타이머 호출
    }

    protected void Update() {
        // Each run shows the current count and then increments it, so the first tick shows 00:00.
        // A count of 60 rolls into the minutes before display: sec 60 and min 0 show as 01:00.
        // Values below 10 get a leading zero, e.g. 7 shows as "07".
        Runnable updater = new Runnable() {

            public void run() {
                //시간 증가하는 코드
                if(timer_sec >= 60) {
                    timer_min++;
                    timer_sec = 0;
                }
                if( timer_sec > 9)
                    secondTxt.setText("" + timer_sec);
                else
                    secondTxt.setText("0" + timer_sec);
                if( timer_min > 9 )
                    minuteTxt.setText("" + timer_min);
                else
                    minuteTxt.setText("0" + timer_min);
                timer_sec ++;
            }
        };
        handler.post(updater);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // Multiplying before the integer division keeps the fraction: a 1080 by 1920 display gives
        // 6480 / 7 = 925 wide and 7680 / 7 = 1097 high, where 6/7 alone would be 0.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 6/7;
        params.height =  window.getWindowManager().getDefaultDisplay().getHeight() * 4/7;

        window.setAttributes(params); // This makes your settings in above to take an action

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
