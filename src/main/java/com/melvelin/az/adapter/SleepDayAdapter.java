/*
 * Shows a list of date strings as a row of day labels and keeps one of them highlighted. selPos
 * marks the highlighted position. A tap sets selPos, which refreshes every row, and then reports
 * the date string and position to the optional ClickOnItemListener. Each label shows its string
 * without the first five characters.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.List;

public class SleepDayAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 6, the last position of a seven-entry list; with fewer entries no row is
     * highlighted until a tap or setSelPos.
     */
    private int selPos = 6;

    public int getSelPos() {
        return selPos;
    }

    public void setSelPos(int selPos) {
        this.selPos = selPos;
        // Refreshing all rows is what clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    /**
     * Callers must pass a non-null list to setList, since getItemCount reads its size directly.
     */
    private List<String> list = new ArrayList<>();
    private Context context;

    SleepDayAdapter.ClickOnItemListener clickOnItemListener;

    public SleepDayAdapter(Context context) {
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

        // Drops the first five characters, so each entry needs at least five; a yyyy-MM-dd string
        // shows as MM-dd.
        vh.tvDay.setText(dateStr.substring(5));

        // Both branches set the color so a recycled row never keeps another row's highlight.
        if (position == selPos) {
            vh.tvDay.setTextColor(context.getResources().getColor(R.color.main));
        } else {
            vh.tvDay.setTextColor(context.getResources().getColor(R.color.black_6));
        }

        vh.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Selection is updated before the listener runs, so the listener sees getSelPos
                // equal to the tapped position.
                setSelPos(position);
                if (clickOnItemListener != null)
                    clickOnItemListener.click(dateStr, position);
            }
        });
    }

    private SleepDayAdapter.ItemVH initItem(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sleep_day, parent, false);//inflate的参数一定要是parent.,false，否则宽度无效.
        ItemVH holder = new ItemVH(view);
        return holder;
    }

    private class ItemVH extends RecyclerView.ViewHolder {

        private TextView tvDay;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_date);
        }

    }

    public interface ClickOnItemListener {
        void click(String dateStr, int position);
    }

}
