/*
 * Popup that lists the bonded devices as FaultDevice rows and reports the one the user picks.
 * generateData rebuilds list from LzBleManager's bond list, and the adapter shares that same list.
 * Tapping a row stores its position in lastPos, refreshes the adapter, passes the device to the
 * listener and dismisses the popup. The Cancel and OK buttons are wired but hidden, so a row tap
 * is the path the layout shows.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lz.common.tools.ViewTool;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.adapter.GwzFaultDeviceAdapter;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.model.FaultDevice;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class GwzFaultDeviceSheet extends BasePopupWindow {

    private GwzFaultDeviceAdapter adapter;
    private TextView tvCancel;
    private TextView tvOk;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so positions reported by the adapter index into it.
     */
    private List<FaultDevice> list = new ArrayList<>();
    private View root;

    /**
     * root is assigned in onCreateContentView, run right after super(context).
     */
    public GwzFaultDeviceSheet(Context context, SingleChooseListener listener) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(true);
        setOutSideDismiss(true);
        setBackPressEnable(false);
        this.listener = listener;
        // Needs root, so setContentView(onCreateContentView()) must come first.
        tvCancel = root.findViewById(R.id.tv_cancel);
        tvOk = root.findViewById(R.id.tv_ok);
        tvCancel.setVisibility(View.GONE);
        tvOk.setVisibility(View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastPos starts at -1, so OK pressed before any row is chosen reports null
                // instead of indexing the list.
                if (lastPos >= 0) {
                    listener.selected(list.get(lastPos));
                } else {
                    listener.selected(null);
                }
                dismiss();
            }
        });
        recyclerView = root.findViewById(R.id.recycler);


        adapter = new GwzFaultDeviceAdapter(new GwzFaultDeviceAdapter.SingleChooseListener() {
            @Override
            public void selected(int pos) {
                // The row tap both reports and dismisses, so this path needs no OK button.
                lastPos = pos;
                adapter.notifyDataSetChanged();
                listener.selected(list.get(lastPos));
                dismiss();
            }
        });
        generateData();
        adapter.list = list;
        ViewTool.configRecyclerView(recyclerView, adapter);
    }

    private void generateData() {
        // Cleared first so a repeated call does not append duplicate rows.
        list.clear();
        List<LzDevice> bondList = LzBleManager.getInstance().getBondList();
        for (LzDevice device : bondList) {
            // Devices without an id are left out; the others keep their bond-list order.
            if (device.getId() != null) {
                FaultDevice faultDevice = new FaultDevice();
                faultDevice.setType(device.getXiaocType());
                faultDevice.setId(device.getId());
                // type_yrf devices get a fixed display name instead of their product name.
                if (device.getXiaocType() == AppConst.type_yrf) {
                    faultDevice.setName("智能服");
                } else {
                    faultDevice.setName(device.getProductName());
                }
                list.add(faultDevice);
            }

        }
    }

    private SingleChooseListener listener;
    private int lastPos = -1;

    public interface SingleChooseListener {
        void selected(FaultDevice faultDevice);
    }

    public View onCreateContentView() {
        root = createPopupById(R.layout.pop_fault_device);
        return root;
    }

}
