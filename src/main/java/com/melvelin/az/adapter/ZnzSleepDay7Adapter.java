/*
 * Shows date strings as a row of day chips with one selected, like SleepDayAdapter but with its
 * own layout and style. Each chip shows its string without the first five characters and with
 * dashes turned into slashes. A tap sets selPos, which refreshes every row, then reports the date
 * and position to the optional ClickOnItemListener. The selected chip gets white 14sp text and a
 * background through ViewTool.addCornerOnView; the others get black_6 12sp text and no background.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.List;

public class ZnzSleepDay7Adapter extends RecyclerView.Adapter {

    /**
     * Starts at 6, the last position of a seven-entry list; any position outside the list leaves
     * every chip unselected.
     */
    private int selPos = 6;

    public int getSelPos() {
        return selPos;
    }

    /**
     * Rebinding every row is what restyles the chip that was selected before.
     */
    public void setSelPos(int selPos) {
        this.selPos = selPos;
        notifyDataSetChanged();
    }

    /**
     * Callers must pass a non-null list to setList, since getItemCount reads its size directly.
     */
    private List<String> list = new ArrayList<>();
    private final Context context;

    ZnzSleepDay7Adapter.ClickOnItemListener clickOnItemListener;

    public ZnzSleepDay7Adapter(Context context) {
        this.context = context;
    }

    public ClickOnItemListener getClickOnItemListener() {
        return clickOnItemListener;
    }

    public void setClickOnItemListener(ClickOnItemListener clickOnItemListener) {
        this.clickOnItemListener = clickOnItemListener;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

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

    private void displayItem(RecyclerView.ViewHolder holder, final int position) {

        final String dateStr = list.get(position);

        ItemVH vh = (ItemVH) holder;

        // Example: a yyyy-MM-dd string becomes MM/dd; an entry shorter than five characters makes
        // substring throw.
        String temValue = dateStr.substring(5).replace("-", "/");

        if (temValue != null) {
            vh.tvDay.setText(temValue);

        }

        // Each branch sets color, background and size, since a recycled view may still carry the
        // other state.
        if (position == selPos) {
            vh.tvDay.setTextColor(Color.WHITE);
            ViewTool.addCornerOnView(12, R.color.znz_sleep_day_selected, vh.tvDay);
            vh.tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            vh.tvDay.setTextColor(context.getResources().getColor(R.color.black_6));
            vh.tvDay.setBackground(null);
            vh.tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        vh.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Selection is updated before the listener is called, so getSelPos already returns
                // the tapped position.
                setSelPos(position);
                if (clickOnItemListener != null)
                    clickOnItemListener.click(dateStr, position);
            }
        });
    }

    private ZnzSleepDay7Adapter.ItemVH initItem(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_znz_sleep_day, parent, false);//inflate的参数一定要是parent.,false，否则宽度无效.
        ItemVH holder = new ItemVH(view);
        return holder;
    }

    private class ItemVH extends RecyclerView.ViewHolder {

        private final TextView tvDay;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_date);
        }

    }

    /**
     * Receives the full date string as stored in the list, not the shortened label.
     */
    public interface ClickOnItemListener {
        void click(String dateStr, int position);
    }

}
