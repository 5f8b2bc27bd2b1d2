/*
 * Lists scanned devices. Each row shows either a connect action or a connected label depending on
 * isBound, plus an icon and label chosen from the prefix of the device name. Tapping connect on an
 * unbound row hands that GwzScannedDevice to ScannedListOptsListener.bind; no other view in a row
 * reacts to taps.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.R;
import com.melvelin.az.model.GwzScannedDevice;

import java.util.ArrayList;
import java.util.List;

public class GwzSearchDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Public and read on each bind; the adapter does not notify when it is filled or replaced.
     */
    public List<GwzScannedDevice> list = new ArrayList<>();
    private final Context context;
    private final ScannedListOptsListener optsListener;

    public interface ScannedListOptsListener {
        void bind(GwzScannedDevice device);
    }

    public GwzSearchDeviceAdapter(Context context, ScannedListOptsListener optsListener) {
        this.context = context;
        this.optsListener = optsListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initItem(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        displayItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private void displayItemView(RecyclerView.ViewHolder holder, int position) {
        IVHolder vh = (IVHolder) holder;
        GwzScannedDevice gwzScannedDevice = list.get(position);
        String name = gwzScannedDevice.getDevice().getName();
        //未绑定显示连接按钮，已绑定显示已连接
        if (gwzScannedDevice.isBound()) {
            vh.tvBind.setVisibility(View.GONE);
            vh.tvBond.setVisibility(View.VISIBLE);
        } else {
            vh.tvBind.setVisibility(View.VISIBLE);
            // Captures this row's model, so a recycled holder reports the device it was last bound
            // to.
            vh.tvBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optsListener != null) optsListener.bind(gwzScannedDevice);
                }
            });
            vh.tvBond.setVisibility(View.GONE);
        }

        // A prefix match decides the model: "CYRF" or "SINO" gives the yrf icon and the 智能服 label,
        // and "CZNZ" gives the znz icon and 智能枕. Any other name sets neither, leaving what the
        // holder last showed.
        if (name.startsWith("CYRF") || name.startsWith("SINO")) {
            vh.imgModel.setImageResource(R.drawable.gwz_yrf);
            vh.tvName.setText("智能服");
        } else if (name.startsWith("CZNZ")) {
            vh.imgModel.setImageResource(R.drawable.gwz_znz);
            vh.tvName.setText("智能枕");
        }
    }


    class IVHolder extends RecyclerView.ViewHolder {

        private final TextView tvBind;
        private final TextView tvBond;
        private final ImageView imgModel;
        private final TextView tvName;

        public IVHolder(View itemView) {
            super(itemView);
            imgModel = itemView.findViewById(R.id.img_model);
            // tv_connect backs tvBind and tv_connected backs tvBond; the binder shows one at a
            // time.
            tvBind = itemView.findViewById(R.id.tv_connect);
            tvBond = itemView.findViewById(R.id.tv_connected);
            tvName = itemView.findViewById(R.id.tv_name);
        }

    }

    private IVHolder initItem(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gwz_scan_item, parent, false);
        IVHolder h = new IVHolder(view);
        return h;
    }
}
