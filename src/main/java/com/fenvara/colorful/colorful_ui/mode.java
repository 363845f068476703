/*
 * Lets the user pick one of 117 preset light effects and set direction, speed and brightness,
 * writing each change through MyApplication.write. The effects are split across seven tabs:
 * setData loads their names into seven lists, then initView restores the saved tab, wheel
 * position, seekbars and switch before setListener attaches the listeners. A tab and wheel choice
 * becomes a global effect number by adding the tab's offset, which is the count of effects in all
 * earlier tabs, plus one; setModeByIndex sends that number. Each choice is also kept in
 * MyApplication so the next instance can restore it.
 */
package com.fenvara.colorful.colorful_ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.itheima.wheelpicker.WheelPicker;
import com.fenvara.colorful.R;
import com.fenvara.colorful.application.MyApplication;
import com.liys.lswitch.BaseSwitch;
import com.liys.lswitch.LSwitch;

import java.util.ArrayList;
import java.util.List;

public class mode extends Fragment {
    private TabLayout mTab;
    private WheelPicker wpMode;
    private LSwitch lsDirection;
    SeekBar liangduSeekbar,speedSeekbar;
    TextView tvSpeed, tvLiangdu;
    /**
     * Tab titles and one list of effect names per tab; setData clears them first so a recreated
     * view does not add entries twice.
     */
    List<String> listTab = new ArrayList<>();
    List<String> listMode1 = new ArrayList<>();
    List<String> listMode2 = new ArrayList<>();
    List<String> listMode3 = new ArrayList<>();
    List<String> listMode4 = new ArrayList<>();
    List<String> listMode5 = new ArrayList<>();
    List<String> listMode6 = new ArrayList<>();
    List<String> listMode7 = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode_colorful, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only after onCreateView returns, so all lookups and restoring happen here.
        initView(view);
    }

    private void initView(View view) {
        tvSpeed = view.findViewById(R.id.speed_text);
        tvLiangdu = view.findViewById(R.id.mingdu_text);
        liangduSeekbar = view.findViewById(R.id.liangdu_seekbar);
        speedSeekbar = view.findViewById(R.id.speed_seekbar);
        wpMode = view.findViewById(R.id.wp_mode);
        mTab = view.findViewById(R.id.tab_mode);
        lsDirection = view.findViewById(R.id.ls_direction);
        // Must run before the restore below, because selecting a tab or wheel position needs the
        // tabs and wheel data to exist.
        setData();
        //saved
        liangduSeekbar.setProgress(MyApplication.getInstance().mingDu);
        speedSeekbar.setProgress(MyApplication.getInstance().speed);
        lsDirection.setChecked(MyApplication.getInstance().direction);

        // The tab listener is not attached yet, so selecting the saved tab sends nothing; the
        // explicit setModeByIndex below sends the saved effect instead.
        mTab.getTabAt(MyApplication.getInstance().chooseColorfulTab).select();
        int chooseWheel = MyApplication.getInstance().chooseWheel;
        // The saved wheel position is applied only when it fits the list loaded for the saved tab;
        // otherwise no effect is sent on startup.
        if(wpMode.getData().size()>chooseWheel)
        {
            wpMode.setSelectedItemPosition(chooseWheel);
            switch (MyApplication.getInstance().chooseColorfulTab)
            {
                // Each offset is the effect count of the earlier tabs (34, 10, 10, 9, 12, 8), so
                // position 3 on tab 2 gives 3 + 1 + 44 = 48, the number of cmode48.
                case 0: setModeByIndex(chooseWheel+1); break;
                case 1: setModeByIndex(chooseWheel+1+34); break;
                case 2: setModeByIndex(chooseWheel+1+44); break;
                case 3: setModeByIndex(chooseWheel+1+54); break;
                case 4: setModeByIndex(chooseWheel+1+63); break;
                case 5: setModeByIndex(chooseWheel+1+75); break;
                case 6: setModeByIndex(chooseWheel+1+83); break;
            }
        }

        setListener();
    }

    private void setData() {
        listTab.clear();
        listMode1.clear();
        listMode2.clear();
        listMode3.clear();
        listMode4.clear();
        listMode5.clear();
        listMode6.clear();
        listMode7.clear();
        listTab.add(getString(R.string.tab_mode1));
        listTab.add(getString(R.string.tab_mode2));
        listTab.add(getString(R.string.tab_mode3));
        listTab.add(getString(R.string.tab_mode4));
        listTab.add(getString(R.string.tab_mode5));
        listTab.add(getString(R.string.tab_mode6));
        listTab.add(getString(R.string.tab_mode7));
        // Names come from resources called cmode1 to cmode117 built by number; a missing name
        // yields id 0 and getString then throws.
        for (int i = 1; i <= 34; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);

            listMode1.add(getString(resId));
        }

        // These range bounds must stay in step with the offsets in initView, the tab listener and
        // the wheel listener.
        for (int i = 35; i <= 44; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode2.add(getString(resId));
        }

        for (int i = 45; i <= 54; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode3.add(getString(resId));
        }

        for (int i = 55; i <= 63; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode4.add(getString(resId));
        }

        for (int i = 64; i <= 75; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode5.add(getString(resId));
        }

        for (int i = 76; i <= 83; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode6.add(getString(resId));
        }

        // The last tab takes cmode84 to cmode117, 34 names.
        for (int i = 84; i <= 117; i++) {
            String packageName = getContext().getPackageName();
            String string = "cmode" + i;
            int resId = getResources().getIdentifier(string, "string", packageName);
            listMode7.add(getString(resId));
        }

        // Tabs are added in list order, so a tab's position equals the chooseColorfulTab value the
        // offset switches use.
        for (int i = 0; i < listTab.size(); i++) {
            mTab.addTab(mTab.newTab().setText(listTab.get(i)));
        }


        // Loads the wheel with the saved tab's names, falling back to the first list for any other
        // value.
        switch (MyApplication.getInstance().chooseColorfulTab)
        {
            case 0: wpMode.setData(listMode1);break;
            case 1: wpMode.setData(listMode2);break;
            case 2: wpMode.setData(listMode3);break;
            case 3: wpMode.setData(listMode4);break;
            case 4: wpMode.setData(listMode5);break;
            case 5: wpMode.setData(listMode6);break;
            case 6: wpMode.setData(listMode7);break;
            default:  wpMode.setData(listMode1);break;
        }

    }

    private void setListener() {
        lsDirection.setOnCheckedListener(new BaseSwitch.OnCheckedListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // The switch state is kept in MyApplication.direction so initView can restore it.
                if (isChecked) {
                    MyApplication.getInstance().write(new byte[]{});//正
                    MyApplication.getInstance().direction = true;
                } else {
                    MyApplication.getInstance().write(new byte[]{});//反
                    MyApplication.getInstance().direction = false;

                }
            }
        });

        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only on release as one byte in a five-byte frame; for example progress 20
                // gives {0xBC, 8, 1, 20, 0x55}.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 8, 1, (byte) seekBar.getProgress(), 0x55});
                MyApplication.getInstance().speed = seekBar.getProgress();

            }
        });

        liangduSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                // Values below 3 are raised to 3 before being sent and stored, so the saved mingDu
                // is never under 3.
                if (value < 3)
                    value = 3;
                // The value is split into high and low bytes in base 256; for example 300 gives 1
                // and 44, and 3 gives 0 and 3.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 5, 6, (byte) (value / 256), (byte) (value % 256), 0, 0, 0, 0, 0x55});
                MyApplication.getInstance().mingDu =value;
            }
        });

        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is saved first; the tab is then found by comparing its text with
                // the tab_mode strings, so those titles must stay distinct.
                MyApplication.getInstance().chooseColorfulTab = tab.getPosition();

                if (tab.getText().equals(getResources().getString(R.string.tab_mode1))) {
                    wpMode.setData(listMode1);
                    // Sends the effect at the wheel's current position in the newly loaded list,
                    // using the same offsets as initView.
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode2))) {
                    wpMode.setData(listMode2);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 34);
                }else if (tab.getText().equals(getResources().getString(R.string.tab_mode3))) {
                    wpMode.setData(listMode3);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 44);
                }else if (tab.getText().equals(getResources().getString(R.string.tab_mode4))) {
                    wpMode.setData(listMode4);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 54);
                }else if (tab.getText().equals(getResources().getString(R.string.tab_mode5))) {
                    wpMode.setData(listMode5);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 63);
                }else if (tab.getText().equals(getResources().getString(R.string.tab_mode6))) {
                    wpMode.setData(listMode6);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 75);
                }else if (tab.getText().equals(getResources().getString(R.string.tab_mode7))) {
                    wpMode.setData(listMode7);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1 + 83);
                }

                // Saved after the send so initView can restore this wheel position with the new
                // tab.
                MyApplication.getInstance().chooseWheel = wpMode.getCurrentItemPosition();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        wpMode.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int position) {
                Log.e("mode","="+position);
                // The position is within the current tab, and the saved tab picks the offset, so
                // chooseColorfulTab must match the list on the wheel.
                MyApplication.getInstance().chooseWheel = position;

                switch (MyApplication.getInstance().chooseColorfulTab)
                {
                    case 0: setModeByIndex(position + 1); break;
                    case 1: setModeByIndex(position + 1+34);break;
                    case 2: setModeByIndex(position + 1+44);break;
                    case 3: setModeByIndex(position + 1+54);break;
                    case 4: setModeByIndex(position + 1+63);break;
                    case 5: setModeByIndex(position + 1+75);break;
                    case 6: setModeByIndex(position + 1+83);break;
                }
            }
        });
    }

    /**
     * Callers pass offset plus position plus one, at most 117, so the base 255 split always gives
     * a high byte of 0; for example 48 sends {0xBC, 6, 2, 0, 48, 0x55}.
     */
    private void setModeByIndex(int index) {
        Log.d("modeIndex","="+index);
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 6, 2, (byte) (index / 255), (byte) (index % 255), 0x55});
    }

}
