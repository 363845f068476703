/*
 * Lets the user pick light colors and sends each pick as a byte frame through MyApplication.write.
 * A touch on one of the color views copies that view's RGB into colorArray and sends it in the way
 * colorPickerMode selects. The pick is then saved into the selected preset slot in ShareData, and
 * that slot's button is repainted. A segmented tab group picks which view is visible and sets the
 * mode, and the first row of buttons resends stored slot colors while the second row sends fixed
 * colors. A brightness bar sends its value when released and keeps it in MyApplication.mingDu.
 */
package com.fenvara.colorful.colorful_ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.fenvara.colorful.R;
import com.fenvara.colorful.application.MyApplication;
import com.fenvara.colorful.entity.ColorPickerMode;
import com.fenvara.colorful.utils.RgbToHsv;
import com.fenvara.colorful.utils.ShareData;
import com.fenvara.colorful.view.ColorBtn;
import com.fenvara.colorful.view.ColorView01;
import com.fenvara.colorful.view.ColorView02;
import com.fenvara.colorful.view.ColorView03;
import com.fenvara.colorful.view.ColorView04;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the touch listener for all four color views, so one onTouch handles every pick; the
 * views and buttons are bound in initView and must exist before any touch or click arrives.
 */
public class color extends Fragment implements View.OnTouchListener{
    /**
     * Holds the ten buttons in a fixed order, the first row at indexes 0 to 4 and the second at 5
     * to 9; onTouch relies on index 0 being button 11 and index 4 being button 15.
     */
    List<ColorBtn> colorBtnList = new ArrayList<>();
    private CheckBox cbLight;
    private SeekBar liangdu_seekbar;//亮度
    private SegmentedButtonGroup sbgChangeColor;//切换颜色选择模式

    ColorBtn colorBtn11,colorBtn12,colorBtn13,colorBtn14,colorBtn15;//一行按钮

    ColorBtn colorBtn21,colorBtn22,colorBtn23,colorBtn24,colorBtn25;//二行按钮

    private ColorView01 colorView01;
    private ColorView02 colorView02;
    private ColorView03 colorView03;
    private ColorView04 colorView04;
    /**
     * Replaced with the touched view's RGB array at the start of every onTouch, before anything in
     * that call reads it.
     */
    int[] colorArray = {1, 2, 3};
    /**
     * Selected preset slot, 1 to 5, used both as the ShareData index for saving picks and to
     * choose which first-row button is repainted; second-row clicks leave it unchanged.
     */
    private int currentSelectBtnIndex = 1;//默认为选中1
    boolean isTouching = false;
    /**
     * Decides how writeColorByMode sends a pick; only the tab group listener changes it.
     */
    ColorPickerMode colorPickerMode = ColorPickerMode.COLOR_FULL;//默认全彩模式
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_colorful, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults must be stored before initView, because initView reads slot 1 at once to paint
        // the buttons.
        if (ShareData.isFirstLoad(getContext())){
            setDefaultColor();
        }
        initView(view);
    }

    /**
     * 首次加载时写入默认颜色，1：绿色，2：红色，3：青色，4：紫色，5：黄色，6：白色
     */
    void setDefaultColor(){
        ShareData.setColorByIndex(getContext(),1,0,255,0);
        ShareData.setColorByIndex(getContext(),2,255,0,0);
        ShareData.setColorByIndex(getContext(),3,0,255,255);
        ShareData.setColorByIndex(getContext(),4,255,0,255);
        ShareData.setColorByIndex(getContext(),5,255,255,0);
        ShareData.setColorByIndex(getContext(),6,255,255,255);
    }

    private void initView(View view) {

        cbLight = view.findViewById(R.id.cb_light);//开关灯按钮初始化

        colorView01 = view.findViewById(R.id.colorview_01);
        colorView02 = view.findViewById(R.id.colorview_02);
        colorView03 = view.findViewById(R.id.colorview_03);
        colorView04 = view.findViewById(R.id.colorview_04);
        sbgChangeColor = view.findViewById(R.id.sbg_chang_color);

        colorView01.setOnTouchListener(this);//全彩
        colorView02.setOnTouchListener(this);
        colorView03.setOnTouchListener(this);//视图3
        colorView04.setOnTouchListener(this);
        setColorPickerMode();

        liangdu_seekbar = view.findViewById(R.id.light_seekbar);
        // Starts the bar at the value onStopTrackingTouch last stored in mingDu.
        liangdu_seekbar.setProgress(MyApplication.getInstance().mingDu);
        // The warm-cold view reports its own value when the finger lifts, and this listener sends
        // it, since writeColorByMode writes nothing in COLOR_WARM_COLD mode.
        colorView02.setOnUpActionListener(new ColorView02.OnUpActionListener() {
            @Override
            public void OnUp(int hsvType) {
                // The value is split into high and low bytes, for example 300 gives 1 and 44.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x13, 0x02, (byte) (hsvType / 256), (byte) (hsvType % 256), 0x55});

                Log.d("View"+"-"+"ACTION_THETA", "value=" + hsvType);
            }
        });

        //开关灯
        cbLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApplication.getInstance().write(new byte[]{});
                } else {
                    MyApplication.getInstance().write(new byte[]{});
                }
            }
        });
        //亮度调节
        liangdu_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the released position is sent, so a drag produces one write instead of one
                // per step.
                int progress = seekBar.getProgress();
                // Values below 3 are raised to 3, so a release at 0 sends bytes 0 and 3, and
                // mingDu stores the raised value rather than the raw one.
                if (progress<3){
                    progress = 3;
                }
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x05, 0x06, (byte) (progress / 256), (byte) (progress % 256), 0x00, 0x00, 0x00, 0x00, 0x55});
                MyApplication.getInstance().mingDu = progress;
            }
        });
        colorBtn11 = view.findViewById(R.id.button_11);
        colorBtn12 = view.findViewById(R.id.button_12);
        colorBtn13 = view.findViewById(R.id.button_13);
        colorBtn14 = view.findViewById(R.id.button_14);
        colorBtn15 = view.findViewById(R.id.button_15);

        colorBtn21 = view.findViewById(R.id.button_21);
        colorBtn22 = view.findViewById(R.id.button_22);
        colorBtn23 = view.findViewById(R.id.button_23);
        colorBtn24 = view.findViewById(R.id.button_24);
        colorBtn25 = view.findViewById(R.id.button_25);

        // Clearing first keeps the list at ten entries if the view is created again for the same
        // fragment instance.
        colorBtnList.clear();
        colorBtnList.add(colorBtn11);
        colorBtnList.add(colorBtn12);
        colorBtnList.add(colorBtn13);
        colorBtnList.add(colorBtn14);
        colorBtnList.add(colorBtn15);
        colorBtnList.add(colorBtn21);
        colorBtnList.add(colorBtn22);
        colorBtnList.add(colorBtn23);
        colorBtnList.add(colorBtn24);
        colorBtnList.add(colorBtn25);
        // Slot 1 starts selected to match the starting value of currentSelectBtnIndex.
        colorBtn11.setShowHook(true);
        colorBtn15.setBtnType(2);

        Log.e("ShareData颜色",ShareData.getColorByIndex(getContext(), 1).toString());


            // An all-zero slot 1 counts as never set, so a seven-slot palette is written and slot
            // 1 is read again so the first button shows the new value.
            int[] color01 = ShareData.getColorByIndex(getContext(), 1);
            if (color01[0]==0&&color01[1]==0&&color01[2]==0) {
                ShareData.setColorByIndex(getContext(), 1, 225, 0, 0);//红
                ShareData.setColorByIndex(getContext(), 2, 225, 225, 0);//黄
                ShareData.setColorByIndex(getContext(), 3, 0, 225, 0);//绿
                ShareData.setColorByIndex(getContext(), 4, 0, 225, 225);//青
                ShareData.setColorByIndex(getContext(), 5, 0, 0, 225);//蓝
                ShareData.setColorByIndex(getContext(), 6, 225, 0, 225);//紫
                ShareData.setColorByIndex(getContext(), 7, 225, 225, 225);//白
                color01 = ShareData.getColorByIndex(getContext(), 1);
            }

                // Only the five first-row buttons are painted from stored colors; second-row
                // buttons are not painted here.
                colorBtn11.setBackGroundColor(color01);
                colorBtn12.setBackGroundColor(ShareData.getColorByIndex(getContext(), 2));
                colorBtn13.setBackGroundColor(ShareData.getColorByIndex(getContext(), 3));
                colorBtn14.setBackGroundColor(ShareData.getColorByIndex(getContext(), 4));
                colorBtn15.setBackGroundColor(ShareData.getColorByIndex(getContext(), 5));



        // Each button gets its own listener, but every listener switches on the clicked view's id,
        // so the outer loop index is not used inside.
        for (int i = 0; i < colorBtnList.size(); i++) {
            colorBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All hooks are cleared first so that only the clicked button shows as
                    // selected after the switch.
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    switch (v.getId()) {
                        case R.id.button_11:
                            currentSelectBtnIndex = 1;
                            colorBtn11.setShowHook(true);
                            // Restores the tab saved for this slot (0 full color, 1 wheel) before
                            // resending the slot's stored color.
                            setIndicatorByColorType(ShareData.getColorTypeByIndex(getContext(),1));//颜色类型
                            sendColorByid1to6(1);
                            break;
                        case R.id.button_12:
                            currentSelectBtnIndex = 2;
                            colorBtn12.setShowHook(true);
                            setIndicatorByColorType(ShareData.getColorTypeByIndex(getContext(),2));
                            sendColorByid1to6(2);
                            break;
                        case R.id.button_13:
                            currentSelectBtnIndex = 3;
                            colorBtn13.setShowHook(true);
                            setIndicatorByColorType(ShareData.getColorTypeByIndex(getContext(),3));
                            sendColorByid1to6(3);
                            break;
                        case R.id.button_14:
                            currentSelectBtnIndex = 4;
                            colorBtn14.setShowHook(true);
                            setIndicatorByColorType(ShareData.getColorTypeByIndex(getContext(),4));
                            sendColorByid1to6(4);
                            break;
                        case R.id.button_15:
                            currentSelectBtnIndex = 5;
                            // Slot 5 sends a fixed blue first and then its stored color, and moves
                            // the tab group to the third tab, which shows the warm-cold view.
                            changColorRGB(0, 0, 255);
                            colorBtn15.setShowHook(true);


                            sbgChangeColor.setPosition(2, true);
                            sendColorByid1to6(5);
                            break;

                        case R.id.button_21:
                            // Second-row buttons send a fixed color at once without changing
                            // currentSelectBtnIndex or any stored slot, so a later pick still
                            // saves into the last selected first-row slot.
                            changColorRGB(255, 0, 0);
                            colorBtn21.setShowHook(true);
                            break;
                        case R.id.button_22:
                            changColorRGB(255, 255, 0);
                            colorBtn22.setShowHook(true);
                            break;
                        case R.id.button_23:
                            changColorRGB(0, 255, 0);
                            colorBtn23.setShowHook(true);
                            break;
                        case R.id.button_24:
                            changColorRGB(0, 255, 255);
                            colorBtn24.setShowHook(true);
                            break;
                        case R.id.button_25:
                            changColorRGB(255, 254, 255);
                            colorBtn25.setShowHook(true);
                            break;

                    }

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void writeColorByMode(){

        // COLOR_FULL and COLOR_WHEEL both send colorArray as hue and saturation; COLOR_WARM_COLD
        // sends nothing here because the warm-cold view sends through its own lift listener.
        switch (colorPickerMode){
            case COLOR_FULL:
                changClor_01();//切换全彩
                Log.e("","COLOR_FULL");
                break;
            case COLOR_WHEEL:
                Log.e("","COLOR_WHEEL");

                changClor_01();
                break;
            case COLOR_BLACK_WHITE:
                Log.e("","COLOR_BLACK_WHITE");

                changClor_03();//切换黑白
                break;
            case COLOR_WARM_COLD:
                Log.e("","COLOR_WARM_COLD");

                break;
        }
    }

    /**
     * 六个按钮发送对应的数值
     * @param currentSelectBtnIndex 点击的按钮
     *
     */
    private void sendColorByid1to6(int currentSelectBtnIndex){

        // Reads the slot's stored RGB rather than colorArray, so it sends what was saved for that
        // button even if another color was picked since.
        int[] colors = ShareData.getColorByIndex(getContext(),currentSelectBtnIndex);
        float[] hsv = RgbToHsv.rgbToHsv(colors[0], colors[1], colors[2]);
        // Hue is cut to an integer and saturation is scaled by 1000, so a saturation of 0.5
        // becomes 500, sent as bytes 1 and 244; each value gets a high and a low byte.
        int h = (int) hsv[0];
        int s = (int) (hsv[1] * 1000);
        byte[] toHsvData = new byte[]{(byte) 0xBC, 4, 6, (byte) (h / 256), (byte) (h % 256), (byte) (s / 256), (byte) (s % 256), 0, 0, 0x55};
        MyApplication.getInstance().write(toHsvData);
    }

    /**
     * 色板模式下发送rgb颜色值
     */
    private void changColorRGB(int r,int g,int b){
        // Builds the same frame as sendColorByid1to6, but from the given RGB instead of a stored
        // slot.
        float[] hsv = RgbToHsv.rgbToHsv(r, g, b);
        int h = (int) hsv[0];
        int s = (int) (hsv[1] * 1000);
        byte[] toHsvData = new byte[]{(byte) 0xBC, 4, 6, (byte) (h / 256), (byte) (h % 256), (byte) (s / 256), (byte) (s % 256), 0, 0, 0x55};
        MyApplication.getInstance().write(toHsvData);
    }

    /**
     * 切换到全彩模式时转化数值
     */
    private void changClor_01(){
        // Sends the latest pick; onTouch calls it on every down, move and up, so one drag produces
        // many writes.
        float[] hsv = RgbToHsv.rgbToHsv(colorArray[0], colorArray[1], colorArray[2]);
        int h = (int) hsv[0];
        int s = (int) (hsv[1] * 1000);

        byte[] toHsvData = new byte[]{(byte) 0xBC, 4, 6, (byte) (h / 256), (byte) (h % 256), (byte) (s / 256), (byte) (s % 256), 0, 0, 0x55};
        MyApplication.getInstance().write(toHsvData);


    }

    /**
     * 按冷暖值转化数值并发送
     */
    private void changClor_02(){
        // Only the blue part is used: it is scaled to 0 to 100 and mixed as red 100 minus that
        // value and green that value, so blue 51 gives 20 and RGB (80, 20, 255).
        int wCct = colorArray[2] * 100 / 255;//  冷暖值
        float[] hsv2 = RgbToHsv.rgbToHsv(100 - wCct, wCct, 255);

        int h_02 = (int) hsv2[0];
        int s_02 = (int) (hsv2[1] * 1000);
        // Unlike the other frames, this one has a different second byte and 0xFF in the two places
        // the others fill with zero.
        byte[] toHsvData2 = new byte[]{(byte) 0xBC, 0x12, 0x06, (byte) (h_02 / 256), (byte) (h_02 % 256), (byte) (s_02 / 256), (byte) (s_02 % 256), (byte) (0xff), (byte) (0xff), 0x55};

        MyApplication.getInstance().write(toHsvData2);
    }

    /**
     * 切换到黑白模式时转化数值
     */
    private void changClor_03(){
        // Only the blue part is used, scaled to 0 to 100 (255 gives 100), and sent as a gray with
        // all three channels equal.
        int wCctBlackWhite = colorArray[2] * 100 / 255;//  黑白值
        Log.e("",""+wCctBlackWhite);

        float[] hsv2 = RgbToHsv.rgbToHsv(wCctBlackWhite, wCctBlackWhite, wCctBlackWhite);

        int h_03 = (int) hsv2[0];
        int s_03 = (int) hsv2[1] * 1000;

        byte[] toHsvData3 = new byte[]{(byte) 0xBC, 4, 6, (byte) (h_03 / 256), (byte) (h_03 % 256), (byte) (s_03 / 256), (byte) (s_03 % 256), 0, 0, 0x55};

        MyApplication.getInstance().write(toHsvData3);
    }

    /**
     * 设置当前选中按钮的背景颜色
     */
    private void setBackColorByid() {

        ColorBtn currentBtn = null;
        // Any index outside 1 to 5 falls back to the first button, so currentBtn is never null
        // when it is painted.
        switch (currentSelectBtnIndex) {
            case 1:
                currentBtn = colorBtn11;
                break;
            case 2:
                currentBtn = colorBtn12;
                break;
            case 3:
                currentBtn = colorBtn13;
                break;
            case 4:
                currentBtn = colorBtn14;
                break;
            case 5:
                currentBtn = colorBtn15;
                break;
            default:
                currentBtn = colorBtn11;
                break;
        }
        currentBtn.setBackGroundColor(colorArray[0], colorArray[1], colorArray[2]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // colorArray must be refreshed before writeColorByMode runs, because every mode write
        // reads it.
        switch (v.getId())
        {
            case R.id.colorview_01:
                colorArray = colorView01.getRGBArray();

                break;

            case R.id.colorview_02:
                colorArray = colorView02.getRGBArray();

                break;

            case R.id.colorview_03:
                colorArray = colorView03.getRGBArray();
                break;

            case R.id.colorview_04:
                colorArray = colorView04.getRGBArray();

                break;
        }
        // A write goes out on down, on each move and on up; isTouching only records whether a
        // finger is down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouching = false;
            writeColorByMode();//抬起的同时发送数值
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            writeColorByMode();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching=true;

            writeColorByMode();

        }
        Log.e("",""+currentSelectBtnIndex+""+colorArray[0]+""+colorArray[1]+""+colorArray[2]);
        // This second pass records the picker type for the slot and moves the selection, after the
        // write has already gone out.
        switch (v.getId())
        {
            case R.id.colorview_01:
                // Full-color picks are not saved into slot 5: if slot 5 is selected, the selection
                // moves to slot 1 first so the save below lands there.
                ShareData.setColorTypeByIndex(getContext(),currentSelectBtnIndex,0);//0对应全彩模式
                if (currentSelectBtnIndex==5){
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    currentSelectBtnIndex=1;
                    colorBtnList.get(0).setShowHook(true);
                }
                break;

            case R.id.colorview_02:
                // Any warm-cold pick goes into slot 5, whatever slot was selected.
                currentSelectBtnIndex=5;
                for (int i = 0; i < colorBtnList.size(); i++) {
                    colorBtnList.get(i).setShowHook(false);
                }
                colorBtnList.get(4).setShowHook(true);

                break;

            case R.id.colorview_04:
                ShareData.setColorTypeByIndex(getContext(),currentSelectBtnIndex,1);//1对应色轮模式

                if (currentSelectBtnIndex==5){
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    currentSelectBtnIndex=1;
                    colorBtnList.get(0).setShowHook(true);
                }
                break;
        }
        // Saves under the slot chosen above and repaints that slot's button; a touch on view 3
        // saves into the current slot without changing its stored type.
        ShareData.setColorByIndex(getContext(),currentSelectBtnIndex,colorArray[0],colorArray[1],colorArray[2]);
        setBackColorByid();

        // Returning false leaves the event unconsumed, so the touched view's own onTouchEvent
        // still runs and can follow the drag.
        return false;
    }

    /**
     * 根据颜色类型设置indicator
     */
    private void setIndicatorByColorType(int colorTypeValue){
        // Any type other than 0 and 1 leaves the tab where it is.
        if (colorTypeValue==0){
            sbgChangeColor.setPosition(0,true);
        }else if (colorTypeValue==1){
            sbgChangeColor.setPosition(1,true);
        }
    }

    private void setColorPickerMode(){
    // Each tab makes exactly one color view visible and sets the mode that writeColorByMode reads;
    // tab 2 shows colorView02 under COLOR_WARM_COLD. The views must be bound in initView before
    // this listener can fire.
    sbgChangeColor.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {

            switch (position){
                case 0:
                    colorPickerMode = ColorPickerMode.COLOR_FULL;
                    colorView01.setVisibility(View.VISIBLE);
                    colorView02.setVisibility(View.INVISIBLE);
                    colorView03.setVisibility(View.INVISIBLE);
                    colorView04.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    colorPickerMode = ColorPickerMode.COLOR_WHEEL;
                    colorView01.setVisibility(View.INVISIBLE);
                    colorView02.setVisibility(View.INVISIBLE);
                    colorView03.setVisibility(View.INVISIBLE);
                    colorView04.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    colorPickerMode = ColorPickerMode.COLOR_WARM_COLD;
                    colorView01.setVisibility(View.INVISIBLE);
                    colorView02.setVisibility(View.VISIBLE);
                    colorView03.setVisibility(View.INVISIBLE);
                    colorView04.setVisibility(View.INVISIBLE);
                    break;

            }
        }
    });
    }
}
