/*
 * Shows a single-choice list of FaultDevice rows, each with a type icon, a name and a background
 * that marks the selected row. Selection lives in each model's selected flag plus lastSelPos. A
 * tap clears the old model's flag, stores the new position and hands it to SingleChooseListener;
 * setting the new flag and redrawing rows are left to the listener.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.model.FaultDevice;

import java.util.ArrayList;
import java.util.List;

public class GwzFaultDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Public and read directly by getItemCount and displayItem; replacing or editing it does not
     * notify the view by itself.
     */
    public List<FaultDevice> list = new ArrayList<>();


    public interface SingleChooseListener {
        void selected(int position);
    }

    /**
     * Position of the last tapped row, or -1 before any tap; it is bounds-checked on each tap, so
     * a value past the current list end is ignored.
     */
    public int lastSelPos = -1;
    private SingleChooseListener listener;

    public GwzFaultDeviceAdapter(SingleChooseListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initItem(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        displayItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    ItemVH initItem(ViewGroup parent) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.item_feedback_device, parent, false);
        ItemVH vh = new ItemVH(view);
        return vh;

    }

    void displayItem(RecyclerView.ViewHolder holder, int position) {
        ItemVH vh = (ItemVH) holder;
        FaultDevice feedback = list.get(position);
        int type = feedback.getType();
        // Types other than yrf and znz set no icon here, so the image stays as the holder last had
        // it.
        if (type == AppConst.type_yrf) {
            vh.imgModel.setImageResource(R.drawable.gwz_yrf);
        } else if (type == AppConst.type_znz) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_znz_active);
        }
        vh.tvName.setText(feedback.getName());


        // The background comes from the model flag, not from lastSelPos, so the highlight follows
        // whatever the listener marks as selected.
        if (feedback.isSelected()) {
            vh.llBg.setBackgroundResource(R.color.line_f5);
        } else {
            vh.llBg.setBackgroundResource(R.color.white);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastSelPos >= 0 && lastSelPos < list.size())
                    list.get(lastSelPos).setSelected(false);
                // The tapped model's own flag is not set here, and the position passed on is the
                // one captured at bind time.
                lastSelPos = position;
                listener.selected(position);

            }
        });
    }

    private class ItemVH extends RecyclerView.ViewHolder {
        ImageView imgModel;
        TextView tvName;
        private LinearLayout llBg;

        public ItemVH(View itemView) {
            super(itemView);
            llBg = itemView.findViewById(R.id.ll_bg);
            imgModel = itemView.findViewById(R.id.img_model);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
