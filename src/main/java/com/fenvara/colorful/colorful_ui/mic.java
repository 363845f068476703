/*
 * Shows the microphone-reactive light screen: it restores the saved mic source, mode and
 * sensitivity from the shared MyApplication instance, asks for storage and recording permissions,
 * and turns sound capture on or off. The segmented group picks the source: position 1 starts
 * capture through VoiceDBModule together with the ripple animation, and position 0 stops them and
 * shows the mode radio buttons. The mic image and the permission result only start or stop capture
 * while the second segment is selected. Segment, mode and sensitivity choices are written back to
 * MyApplication so a new instance can restore them, and stopMic also runs on destroy.
 */
package com.fenvara.colorful.colorful_ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.fenvara.colorful.R;
import com.fenvara.colorful.application.MyApplication;
import com.fenvara.colorful.utils.VoiceDBModule;

import nl.invissvenska.pulsatingripple.PulsatingLayout;

public class mic extends Fragment implements View.OnClickListener {


    /**
     * Set by the mic image and kept only in this fragment instance, not in MyApplication.
     */
    private boolean isOn = true;
    /**
     * Starts true and is cleared only when RECORD_AUDIO is missing on Android 6.0 or later; while
     * false, startMic and stopMic still animate the ripple but leave VoiceDBModule alone.
     */
    private boolean havePermission = true;
    /**
     * Each permission gets its own code so onRequestPermissionsResult can tell which single
     * request came back.
     */
    private static final int REQUEST_READ_STORAGE   = 1;
    private static final int REQUEST_WRITE_STORAGE  = 2;
    private static final int REQUEST_RECORD_AUDIO = 3;
    private View mContentView;
    private ImageView imgMic;
    private RadioGroup rgMicMode;
    private SeekBar micSeekBar;
    private SegmentedButtonGroup sbgChangeMic;
    private PulsatingLayout rippleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_mic_colorful, container, false);
        // Runs before initView, so it must not touch the view fields; only the later result
        // callback reads sbgChangeMic.
        requestMicPermission();
        initView();
        // Listeners are attached before the saved state is applied, so rgMicMode.check below fires
        // the radio listener, which stores the same mode again.
        clickEvent();

        //saved

        int chooseMic = MyApplication.getInstance().chooseMic;

        // chooseMic holds the segment position plus one, so 0 and 1 both keep the first segment
        // and 2 selects the second.
        switch (chooseMic)
        {
            case 0:
            case 1:
                MyApplication.getInstance().write(new byte[]{});
                int chooseMicMode = MyApplication.getInstance().chooseMicMode;
                // Modes 0 and 1 check no button and stop capture; 2, 3 and 4 check the matching
                // button; any other value leaves the radios as they are.
                switch (chooseMicMode)
                {
                    case 0:
                    case 1:
                        stopMic();
                        MyApplication.getInstance().write(new byte[]{});
                        break;
                    case 2:
                        rgMicMode.check(R.id.rb_soft);
                        break;
                    case 3:
                        rgMicMode.check(R.id.rb_dynamic);
                        break;
                    case 4:
                        rgMicMode.check(R.id.rb_disco);
                        break;
                }
                break;
            case 2:
                // Only the segment is restored in this case; the stored mic mode is not applied.
                sbgChangeMic.setPosition(1, true);
                break;
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //申请录音权限部分，Android6.0及以上权限问题-start
    private void requestMicPermission(){
        // Runtime permissions exist only from Android 6.0, so on older versions nothing is asked
        // and havePermission stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each missing permission is requested alone; after a grant the result callback runs
            // this method again, which asks for whatever is still missing.
            if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
                Log.d("","");
            }

            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                Log.d("","");
            }


            // Only this check changes havePermission; the storage permissions never decide whether
            // VoiceDBModule is opened or closed.
            if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                Log.d("", "---录音权限不够---");
                havePermission = false;
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // A denied or cancelled request does nothing, so after a refused RECORD_AUDIO
        // havePermission stays false and capture only animates.
        switch (requestCode)
        {
            case REQUEST_READ_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("","");
                    requestMicPermission();
                }
                return;
            case REQUEST_WRITE_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("","");
                    requestMicPermission();
                }
                return;
            case REQUEST_RECORD_AUDIO:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("", "---录音权限够了---");
                    havePermission = true;
                    // Capture starts at once only if the user has it switched on and the second
                    // segment is selected, covering a segment chosen before the grant.
                    if (isOn && sbgChangeMic.getPosition() == 1)
                        startMic();
                    requestMicPermission();
                }
                return;
        }


    }
    //申请录音权限部分，Android6.0及以上权限问题-end


    private void initView() {
        imgMic = mContentView.findViewById(R.id.mic_on_off);
        rgMicMode = mContentView.findViewById(R.id.rg_mic_mode);
        micSeekBar = mContentView.findViewById(R.id.mic_seekbar);
        sbgChangeMic = mContentView.findViewById(R.id.sbg_chang_mic);
        rippleView = mContentView.findViewById(R.id.ripple_view);

        imgMic.setOnClickListener(this);

        // Restores the saved sensitivity; the seekbar listener is not attached yet and only acts
        // on touch end, so nothing is sent here.
        if (micSeekBar.getProgress() != MyApplication.getInstance().micSeekbarValue)
            micSeekBar.setProgress(MyApplication.getInstance().micSeekbarValue);
    }

    private void clickEvent() {
        sbgChangeMic.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(final int position) {
                // Stored as position plus one, the 1 and 2 values that onCreateView reads back.
                MyApplication.getInstance().chooseMic = position + 1;

                switch (position)
                {
                    case 0:
                        stopMic();
                        rgMicMode.setVisibility(View.VISIBLE);

                        MyApplication.getInstance().write(new byte[]{});
                        int chooseMicMode = MyApplication.getInstance().chooseMicMode;
                        switch (chooseMicMode)
                        {
                            case 0:
                            case 1://经典
                                MyApplication.getInstance().write(new byte[]{});
                                break;
                            case 2://柔和
                                MyApplication.getInstance().write(new byte[]{});
                                break;
                            case 3:
                                MyApplication.getInstance().write(new byte[]{});
                                break;

                            case 4:

                                MyApplication.getInstance().write(new byte[]{});
                                break;

                        }
                        break;

                    // Hides the mode radios; their checked button and chooseMicMode stay
                    // unchanged.
                    case 1:
                        startMic();
                        rgMicMode.setVisibility(View.INVISIBLE);

                        MyApplication.getInstance().write(new byte[]{});
                        break;

                }
            }
        });

        rgMicMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button stores its mode number (classic 1, soft 2, dynamic 3, disco 4), the
                // same numbers onCreateView maps back to buttons.
                switch (i) {
                    case R.id.rb_classic:
                        MyApplication.getInstance().chooseMicMode = 1;
                        MyApplication.getInstance().write(new byte[]{});
                        break;
                    case R.id.rb_disco:
                        MyApplication.getInstance().chooseMicMode = 4;
                        MyApplication.getInstance().write(new byte[]{});
                    break;
                    case R.id.rb_dynamic:
                        MyApplication.getInstance().chooseMicMode = 3;
                        MyApplication.getInstance().write(new byte[]{});
                        break;

                    case R.id.rb_soft:
                        MyApplication.getInstance().chooseMicMode = 2;
                        MyApplication.getInstance().write(new byte[]{});
                        break;

                }
            }
        });

        micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved and sent only when the finger lifts, so a drag causes one write instead of
                // one per step.
                MyApplication.getInstance().micSeekbarValue = seekBar.getProgress();
                // The progress goes as one byte inside a five-byte frame; for example progress 40
                // gives {0xBC, 18, 1, 40, 0x55}.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 18, 1, (byte) seekBar.getProgress(), 0x55});
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic_on_off:
                // The image flips isOn every time but only touches capture when the second segment
                // is selected.
                if (isOn) {
                    isOn = false;
                    if (sbgChangeMic.getPosition() == 1)
                        stopMic();
                } else {
                    isOn = true;
                    if (sbgChangeMic.getPosition() == 1)
                        startMic();
                }
                break;
        }
    }

    private void startMic() {
        Log.e("", "onoff_on_btn");
        rippleView.startAnimation();
        if(havePermission){
            VoiceDBModule.getInstance().openVoiceDB();
        }
    }

    private void stopMic() {
        Log.e("", "onoff_off_btn");

        rippleView.stopAnimation();
        if (havePermission) {
            VoiceDBModule.getInstance().closeVoiceDB();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the voice module when the fragment is destroyed, whichever segment is selected,
        // provided havePermission is true.
        stopMic();
    }
}
