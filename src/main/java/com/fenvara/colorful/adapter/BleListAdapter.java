/*
 * Lists scanned or bound BLE devices in a RecyclerView and turns a tap on each row's button into a
 * connect or disconnect through the MyApplication singleton. Each row's look comes from its
 * BleListItem status code: 0 shows as connected, and 1 or 2 show as disconnected. Disconnecting
 * puts the device on the application's no-auto-reconnect list, and connecting takes it off. The
 * reconnect logic in MyApplication's connection callbacks therefore follows the user's last
 * choice.
 */
package com.fenvara.colorful.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.fenvara.colorful.R;
import com.fenvara.colorful.application.MyApplication;
import com.fenvara.colorful.entity.BleListItem;
import com.fenvara.colorful.eventbus.EventType;
import com.fenvara.colorful.eventbus.MessageEvent;
import com.fenvara.colorful.room.AppDatabase;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ItemHolder> {
    /**
     * Kept by reference, not copied, so the owner's changes show after the adapter is notified.
     */
    private List<BleListItem> mItems;
    private Context mContext;

    public BleListAdapter(List<BleListItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        final BleListItem mItem = mItems.get(position);
        holder.name.setText(mItem.getName());
        holder.mac.setText(mItem.getMac());
        holder.rssi.setText(Integer.toString(mItem.getRssi()));
        // These are the codes MyApplication.setBleStatus stores: 0 after a successful connect, 1
        // after a failure or disconnect, and 2 while connecting.
        switch (mItem.getBleStatus()) {
            case 0:
                holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_connected));
                holder.con.setBackgroundResource(R.drawable.style_btn_connected);
                break;
            case 1:
            case 2:
                holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_disconnected));
                holder.con.setBackgroundResource(R.drawable.style_btn_disconnect);
                break;
        }
        // The status is read again when the button is tapped. A tap while it is 2 does nothing,
        // since only 0 and 1 are handled.
        holder.con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getBleStatus()) {
                    case 0:
                        //点击了已经连接的设备
                        BleDevice bleDevice = MyApplication.getInstance().selectDeviceByMac(mItem.getMac());
                        if (bleDevice != null) {
                            MyApplication.getInstance().disReConnectBles.add(bleDevice);
                        }
                        MyApplication.getInstance().disConnectBindDevice(mItem.getMac());
                        break;
                    case 1:
                        //点击了断开按钮的设备
                        if (MyApplication.getInstance().selectDeviceByMac(mItem.getMac()) != null) {
                            //包含在已连接设备中
                            removeByIterator(MyApplication.getInstance().selectDeviceByMac(mItem.getMac()));
                        }
                        // A bound row in the database decides between first-time binding and
                        // reconnecting a known device.
                        BleListItem bindDevice = AppDatabase.getInstance(mContext).bleDao().selectBindBleMac(mItem.getMac());
                        if (bindDevice == null) {
                            // The map returns the scanned BleDevice only if this item equals the
                            // key that filterDevice stored.
                            BleDevice bleDevice1 = MyApplication.getInstance().bleDeviceHashMap.get(mItem);
                            //点击了第一次需要进行绑定连接的设备
                            MyApplication.getInstance().connect(bleDevice1);
                            removeByIterator(bleDevice1);
                            // Once stored as bound, the next scan files the device in
                            // bindBleDeviceHashMap instead of the scan list.
                            AppDatabase.getInstance(mContext).bleDao().insertBindBle(mItem);
                            // The row position travels as the only payload byte of the event.
                            EventBus.getDefault().post(new MessageEvent(EventType.REMOVE_SCAN_BLE, new byte[]{(byte) position}));
                        } else {
                            //点击了不是第一次需要连接的设备
                            MyApplication.getInstance().connectBindDevice(mItem.getMac());
                            // Only the label changes here; the stored status moves to 2, then to 0
                            // or 1, through the connect callbacks.
                            holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_connecting));
                            holder.con.setBackgroundResource(R.drawable.style_btn_connected);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public BleListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_ble_item, parent, false));
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView mac;
        TextView rssi;
        Button con;

        ItemHolder(View item) {
            super(item);
            con = item.findViewById(R.id.con);
            name = item.findViewById(R.id.name);
            mac = item.findViewById(R.id.mac);
            rssi = item.findViewById(R.id.rssi);
        }
    }

    //使用迭代器从不自动重连列表中删除该设备
    public void removeByIterator(BleDevice bleDevice) {
        Iterator<BleDevice> iterator = MyApplication.getInstance().disReConnectBles.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getMac().equals(bleDevice.getMac())) {
                iterator.remove();
            }
        }
    }
}
