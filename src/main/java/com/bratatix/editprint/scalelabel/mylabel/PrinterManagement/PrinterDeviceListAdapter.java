/*
 * Fills a list view with printer devices, one row per device showing its name and port address,
 * using rows inflated from the printer device list item layout. The adapter keeps the caller's
 * list by reference, so changes the caller makes to that list show up the next time the view asks
 * for rows.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

public class PrinterDeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<CAPrinterDevice> printerDeviceList;

    public PrinterDeviceListAdapter(Context context, List<CAPrinterDevice> scanResultList) {
        this.context = context;
        this.printerDeviceList = scanResultList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of failing.
        return printerDeviceList == null ? 0 : printerDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null guard here, unlike getCount; it relies on the list view asking only for
        // positions below the count getCount reported.
        return printerDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.printer_device_list_item, null);
        }
        if (convertView != null) {
            TextView tvPrinterDeviceName = (TextView) convertView.findViewById(R.id.tvPrinterDeviceName);
            TextView tvPrinterDeviceAddress = (TextView) convertView.findViewById(R.id.tvPrinterDeviceAddress);

            String printerDeviceName = printerDeviceList.get(position).printer_name;
            String printerDeviceAddress = printerDeviceList.get(position).port_address;

            // A null name or address leaves the existing text, so a recycled row can still show
            // the previous device's value.
            if(printerDeviceName != null)
                tvPrinterDeviceName.setText(printerDeviceName);

            if(printerDeviceAddress != null)
                tvPrinterDeviceAddress.setText(printerDeviceAddress);
        }
        return convertView;
    }
}
