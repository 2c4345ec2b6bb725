/*
 * Binds a list of Bluetooth devices to rows inflated from a caller-supplied layout id, looking up
 * each child view by resource name through the context on every bind. Each row shows the device's
 * name, or its address when the name is blank, and its connect button is given the row index.
 */
package cn.com.garvotia.sdk.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.garvotia.sdk.util.ButtonInItem;
import cn.com.garvotia.sdk.util.Resource;

import com.garvotia.tools.encrypt.StringUtil;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BluetoothDevice> devices;
    private int layoutId;
    public ButtonInItem connect;
    private Context context;

    public BluetoothDeviceAdapter(Context context, int layoutId,
                                  List<BluetoothDevice> devices) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = null;
        // Recycled rows skip inflation; attachToRoot is false because the list attaches the
        // returned view itself.
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(Resource.getIDId(context, "bluetoothName"));
        TextView tvBluetoothAddress = (TextView) view.findViewById(Resource.getIDId(context, "bluetoothAddress"));
        ButtonInItem btnConnect = (ButtonInItem) view.findViewById(Resource.getIDId(context, "connect"));
        BluetoothDevice bluetooth = (BluetoothDevice) getItem(i);
        // A device with a blank name falls back to its hardware address, shown in the same text
        // view.
        if (StringUtil.isBlank(bluetooth.getName())) {
            tvBluetoothAddress.setText(bluetooth.getAddress());
        } else {
            tvBluetoothAddress.setText(bluetooth.getName());
        }
        // Set on every bind, recycled rows included, so the button is given the index of the row
        // it now shows.
        btnConnect.setPosition(i);
        return view;
    }
}
