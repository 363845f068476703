/*
 * Main screen of the light-control app: a bottom navigation over fragments, a left drawer that
 * lists scanned BLE devices above a swipeable list of bound devices, and a right drawer with
 * settings dialogs. Device state arrives as EventBus MessageEvents handled on the main thread.
 * These rebuild the scan list from MyApplication's device map, reload bound devices from the Room
 * database, update the connected-device count and store brightness, speed and sensitivity values
 * the device reports. Commands go out as byte arrays through MyApplication.write. Scanning starts
 * in onResume, and onDestroy tears it down together with event delivery and every connection.
 */
package com.fenvara.colorful;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.itheima.wheelpicker.WheelPicker;
import com.fenvara.blelib.activity.BleLibPermissionBtActivity;
import com.fenvara.colorful.adapter.BleListAdapter;
import com.fenvara.colorful.application.MyApplication;
import com.fenvara.colorful.entity.BleListItem;
import com.fenvara.colorful.eventbus.MessageEvent;
import com.fenvara.colorful.room.AppDatabase;
import com.fenvara.colorful.utils.ShareData;
import com.fenvara.colorful.utils.TimerUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColorfulActivity extends BleLibPermissionBtActivity implements View.OnClickListener {

    /**
     * Backs bleAdapter; it is rebuilt from the keys of MyApplication's device map on every scan
     * event.
     */
    private List<BleListItem> bleList = new ArrayList<>();
    /**
     * Reassigned from the database in onCreate before initView builds bleBindAdapter around it;
     * after that it is only cleared and refilled in place, because the adapter keeps this same
     * list object.
     */
    private List<BleListItem> bleBindList = new ArrayList<>();
    private ImageButton ibBlueTooth;
    private ImageButton ibSet;
    private DrawerLayout drawerLayout;
    private TextView tvTopbar;
    private TextView tvBleNum;
    private BleListAdapter bleAdapter;
    private BleListAdapter bleBindAdapter;
    private RecyclerView recyclerView;
    private SwipeRecyclerView bindRecycler;

    private NavController navController;
    private BottomNavigationView navView;
    private LinearLayout llSetLine;
    private LinearLayout llSetPoint;
    private LinearLayout llAbout;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the screen comes back, and EventBus rejects registering the
        // same subscriber twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // Scanning restarts on each return to the screen, and the count shows how many devices are
        // connected at that moment.
        MyApplication.getInstance().startScan(true);
        Log.d("getAllConnectedDevice","="+MyApplication.getInstance().bleManager.getAllConnectedDevice().size());
        tvBleNum.setText(String.valueOf(MyApplication.getInstance().bleManager.getAllConnectedDevice().size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop scanning, then stop event delivery so no handler touches the dying
        // views, then drop every connection and release the BLE manager.
        MyApplication.getInstance().stopScan();
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().bleManager.disconnectAllDevice();
        MyApplication.getInstance().bleManager.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorful);
        ShareData.setDefaultActivity(ColorfulActivity.this,2);
        bleBindList = AppDatabase.getInstance(this).bleDao().selectBindBle();
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            // Reapplied whenever the window regains focus, so the navigation bar stays hidden
            // after dialogs or other windows have held focus.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Delivered on the main thread, so the runOnUiThread blocks below run immediately, inside this
     * call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent)
    {
        switch (messageEvent.getEventType())
        {
            case BT_NOTIFY_MESSAGE://设备主动通知
                // Byte 1 of a notification selects the setting and its value starts at byte 3.
                // Brightness is converted by TimerUtils.bytesToInt2 from offset 3, while speed and
                // sensitivity take byte 3 alone; each is stored on MyApplication.
                if (messageEvent.getBytesInfo()[1] ==0x05) {//亮度
                    Log.d("设备通知消息","亮度"+ TimerUtils.bytesToInt2(messageEvent.getBytesInfo(), 3));
                    MyApplication.getInstance().mingDu=TimerUtils.bytesToInt2(messageEvent.getBytesInfo(), 3);
                }
                if (messageEvent.getBytesInfo()[1] ==0x08) {//速度
                    Log.d("设备通知消息","速度"+messageEvent.getBytesInfo()[3]);
                    MyApplication.getInstance().speed=messageEvent.getBytesInfo()[3];
                }
                if (messageEvent.getBytesInfo()[1] == 0x10) {//灵敏度
                    Log.d("设备通知消息","灵敏度"+messageEvent.getBytesInfo()[3]);
                    MyApplication.micSeekbarValue=messageEvent.getBytesInfo()[3];
                }
                break;
            case BT_START_SCAN:
            case BT_UPDATE_SCAN:
                // The visible scan list is rebuilt in full from the application's device map keys
                // rather than patched.
                bleList.clear();
                for (BleListItem item:MyApplication.getInstance().bleDeviceHashMap.keySet())
                {
                    bleList.add(item);
                }
                bleAdapter.notifyDataSetChanged();
                break;
            case REMOVE_SCAN_BLE:
                // The first payload byte is widened to int, so this resolves to List.remove(int)
                // and removes by position, not by matching an item.
                bleList.remove(messageEvent.getBytesInfo()[0]);
                bleAdapter.notifyDataSetChanged();
                //刷新绑定列表
                bleBindList.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bleBindList.addAll(AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBle());
                        bleBindAdapter.notifyDataSetChanged();
                        Log.d("设备列表","刷新设备");
                    }
                });

                Log.d("设备列表","刷新设备");
                break;
            case BT_CONNECTED:
                //连接成功，进行一次时间同步
                TimerUtils.updatePhoenTimerToLight();//同步手机当前时间到设备
                // After the time sync, a fixed five-byte command is also sent on each new
                // connection.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC,(byte) 0x0E,(byte) 0x01,(byte) 0x00,(byte) 0x55});
            // BT_CONNECTED has no break, so a new connection also refreshes the connected count
            // here and reloads the bound list below; BT_DISCONNECTED falls into that reload too.
            case BT_DISCONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBleNum.setText(String.valueOf(MyApplication.getInstance().bleManager.getAllConnectedDevice().size()));
                        Log.d("getAllConnectedDevice","="+MyApplication.getInstance().bleManager.getAllConnectedDevice().size());
                    }
                });
            case BT_CONNECTING:
                // The list is cleared and refilled in place so that bleBindAdapter, which holds
                // this list, sees the new rows.
                bleBindList.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bleBindList.addAll(AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBle());
                        bleBindAdapter.notifyDataSetChanged();
                        Log.d("设备列表","刷新设备");
                    }
                });
                Log.d("设备列表","刷新设备");
                break;
            default:
                break;
        }
    }

    /**
     * 绑定View
     */
    private void initView()
    {
        //主题修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//设置顶部Bar颜色变化
            // A light status bar draws dark icons, which suits the transparent status bar set just
            // below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        drawerLayout = findViewById(R.id.drawer);
        llSetLine = findViewById(R.id.ll_set_line);
        llSetPoint = findViewById(R.id.ll_set_point);
        llAbout = findViewById(R.id.ll_about);

        navView = findViewById(R.id.nav_view);
        // Bottom navigation is wired by hand through the two listeners below. Each one navigates,
        // resets the Bluetooth button icon and retitles the top bar.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        ibBlueTooth = findViewById(R.id.ib_bluetooth);
        ibSet = findViewById(R.id.ib_set);
        tvTopbar=findViewById(R.id.tv_topbar);
        tvBleNum=findViewById(R.id.tv_ble_num);

        llSetLine.setOnClickListener(this);
        llSetPoint.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        ibBlueTooth.setOnClickListener(this);
        ibSet.setOnClickListener(this);

        // Reselecting the current tab still navigates and resets the top bar, the same as a fresh
        // selection.
        navView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                NavigationUI.onNavDestinationSelected(item, navController);
                ibBlueTooth.setBackground(getResources().getDrawable(R.mipmap.ic_ble));
                changeTopbar(item.getItemId());
            }
        });

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    NavigationUI.onNavDestinationSelected(item, navController);
                ibBlueTooth.setBackground(getResources().getDrawable(R.mipmap.ic_ble));
                changeTopbar(item.getItemId());

                // Returning true marks the tapped item as selected in the bottom bar.
                return true;
            }
        });

        //初始化
        recyclerView = findViewById(R.id.blelist_recycle);
        bindRecycler = findViewById(R.id.bind_recycle);
        // Scanned and bound devices use the same adapter class over two separate lists.
        bleAdapter = new BleListAdapter(bleList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(bleAdapter);

        bleBindAdapter = new BleListAdapter(bleBindList, this);
        bindRecycler.setLayoutManager(new LinearLayoutManager(this));

        //创建菜单和菜单布局
        bindRecycler.setSwipeMenuCreator((leftMenu, rightMenu, position) ->
        {
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setBackgroundColor(getResources().getColor(R.color.red))
                    .setText(getResources().getString(R.string.del_ble))
                    .setTextColor(Color.WHITE)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setWidth(170);
            rightMenu.addMenuItem(deleteItem);
        });
        //点击菜单事件
        bindRecycler.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The MAC must be read from bleBindList before remove(adapterPosition) shifts the
                // rows. The device is disconnected and its database binding deleted, then the row
                // is dropped and a new scan is started.
                menuBridge.closeMenu();
                MyApplication.getInstance().disConnectBindDevice(bleBindList.get(adapterPosition).getMac());
                //删除
                AppDatabase.getInstance(ColorfulActivity.this).bleDao().deleteBindBle(bleBindList.get(adapterPosition).getMac());
                //绑定列表删除数据
                bleBindList.remove(adapterPosition);
                bleBindAdapter.notifyDataSetChanged();
                //开始扫描去搜索已连接的设备
                MyApplication.getInstance().startScan(true);
            }
        });
        bindRecycler.setAdapter(bleBindAdapter);

    }

    private void changeTopbar(int itemId){
        // Item ids not listed here leave the title unchanged.
        switch (itemId){
            case R.id.color:
                tvTopbar.setText(getResources().getString(R.string.title_color));
                break;
            case R.id.mic:
                tvTopbar.setText(getResources().getString(R.string.title_mic));
                break;
            case R.id.mode:
                tvTopbar.setText(getResources().getString(R.string.title_mode));
                break;
            case R.id.music:
                tvTopbar.setText(getResources().getString(R.string.title_music));
                break;
            case R.id.timer:
                tvTopbar.setText(getResources().getString(R.string.title_timer));
                break;
        }
    }

    /**
     * 显示线序设置弹出框
     */
    private void showSetLineDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_set_line, null);
        Button bt_yes=view
                .findViewById(R.id.bt_yes);
        Button bt_cancel=view
                .findViewById(R.id.bt_cancel);
        WheelPicker wpLine = view.findViewById(R.id.wp_line);
        // The wheel order matters, because the selected position plus one is the value sent.
        List<String> msgList = new ArrayList<>();
        msgList.add("RGB");
        msgList.add("RBG");
        msgList.add("GRB");
        msgList.add("GBR");
        msgList.add("BRG");
        msgList.add("BGR");
        wpLine.setData(msgList);
        // builder.show() builds and shows the dialog that both buttons later dismiss.
        builder.setView(view).create();
        AlertDialog show= builder.show();
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position plus one fills the fourth packet byte: RGB at position 0 sends 1, GRB
                // sends 3, BGR sends 6.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC,(byte) 0x02,(byte) 0x01,(byte)(wpLine.getCurrentItemPosition()+1),(byte) 0x55});
                show.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
            }
        });
    }

    private void showSetPointDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_set_point, null);
        Button bt_yes=view
                .findViewById(R.id.bt_yes);
        Button bt_cancel=view
                .findViewById(R.id.bt_cancel);
        EditText etPoint = view.findViewById(R.id.et_point);
        builder.setView(view).create();
        AlertDialog show= builder.show();
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int setPoint;
                try {
                    // Empty or non-numeric text becomes -1, so the range check below rejects it
                    // like any other out-of-range count.
                    setPoint= Integer.parseInt(etPoint.getText().toString());
                } catch (NumberFormatException e) {
                    //非数字输入按无效点数处理
                    setPoint=-1;
                }
                // Accepted counts run from 8 to 300; outside that range the dialog stays open and
                // a hint toast appears.
                if (setPoint<8||setPoint>300)
                {
                    Toast.makeText(ColorfulActivity.this.getApplicationContext(), R.string.input_true_point,Toast.LENGTH_SHORT).show();
                }
                else {
                    show.dismiss();
                    // The count goes out as two bytes, high then low: 300 gives 1 and 44, and 8
                    // gives 0 and 8.
                    MyApplication.getInstance().write(new byte[]{(byte) 0xBC,(byte) 0x03,(byte) 0x02,(byte) (setPoint/256),(byte) (setPoint%256),(byte) 0x55});
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch opens or closes a drawer; the right-drawer entries close it before showing
        // their dialog or screen.
        switch (v.getId())
        {
            case R.id.ib_bluetooth://蓝牙
                drawerLayout.openDrawer(Gravity.LEFT);
                // Stopping first means each opening of the device drawer starts a new scan instead
                // of continuing the running one.
                MyApplication.getInstance().stopScan();
                MyApplication.getInstance().startScan(true);
                break;
            case R.id.ib_set://右边设置
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.ll_set_line://线序0，点数1，关于
                drawerLayout.closeDrawer(Gravity.RIGHT);
                showSetLineDialog();
                break;
            case R.id.ll_set_point://线序0，点数1，关于
                drawerLayout.closeDrawer(Gravity.RIGHT);
                showSetPointDialog();
                break;
            case R.id.ll_about://线序0，点数1，关于
                drawerLayout.closeDrawer(Gravity.RIGHT);
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected boolean isEnableWorkBleLibBluetoothActivity() {
        return true;
    }
}
