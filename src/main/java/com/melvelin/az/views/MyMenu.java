/*
 * Tab-like menu in which a RecyclerView shows the given titles in a single row and highlights one
 * of them with white bold text and a visible indicator, while the others get light gray regular
 * text and a hidden indicator. Nothing appears until setTitles is called, because the layout
 * manager and adapter are only created there. A tap moves the highlight to that item, rebinds
 * every row and then reports the new index to the MenuSelectedListener.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.List;

public class MyMenu extends LinearLayout {

    public interface MenuSelectedListener{
        void onSelected(int pos);
    }

    MenuSelectedListener listener;

    public MenuSelectedListener getListener() {
        return listener;
    }

    public void setListener(MenuSelectedListener listener) {
        this.listener = listener;
    }

    View root;
    RecyclerView recyclerViewMenu;
    Context context;
    List<String> titles = new ArrayList<>();
    /**
     * Index of the highlighted title. It starts at 0, so the first title is highlighted before any
     * tap, and setTitles does not reset it.
     */
    int lastPos = 0;
    MyMenuAdapter adapterMenu;

    public MyMenu(Context context) {
        this(context,null);
    }

    public MyMenu(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MyMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    public MyMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        root = LayoutInflater.from(context).inflate(R.layout.view_menu,this);
        recyclerViewMenu = root.findViewById(R.id.recycler_menu);
    }

    /**
     * Copies the given titles into this view's own list and rebuilds the layout manager and
     * adapter on each call. The span count equals the title count, so three titles give three
     * equal columns in one row; an empty list would give a span count of 0, which
     * GridLayoutManager rejects with an exception.
     */
    public void setTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);

        GridLayoutManager layoutManager = new GridLayoutManager(context,this.titles.size());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerViewMenu.setLayoutManager(layoutManager);
        recyclerViewMenu.setHasFixedSize(true);
        recyclerViewMenu.setItemAnimator(new DefaultItemAnimator());
        adapterMenu = new MyMenuAdapter();
        recyclerViewMenu.setAdapter(adapterMenu);
    }

    class ItemVH extends RecyclerView.ViewHolder{
        TextView tvTitle;
        LinearLayout llIndicator;
        public ItemVH(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            llIndicator = itemView.findViewById(R.id.ll_indicator);
        }
    }

    class MyMenuAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return initItem(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String title = titles.get(position);
            ItemVH vh = (ItemVH) holder;

            vh.tvTitle.setText(title);

            if(position == lastPos)
            {
                vh.tvTitle.setTextColor(Color.parseColor("#ffffff"));
                vh.tvTitle.getPaint().setFakeBoldText(true);
                vh.llIndicator.setVisibility(VISIBLE);
            }
            else
            {
                vh.tvTitle.setTextColor(Color.parseColor("#f2f2f2"));
                vh.tvTitle.getPaint().setFakeBoldText(false);
                vh.llIndicator.setVisibility(GONE);
            }

            // A tap stores the bound position and calls notifyDataSetChanged, which clears the old
            // highlight and draws the new one, then notifies the listener. Tapping the item that
            // is already highlighted still fires the listener.
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastPos = position;
                    notifyDataSetChanged();
                    if(listener != null)
                    {
                        listener.onSelected(lastPos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches item views itself.
         */
        ItemVH initItem(ViewGroup viewGroup)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.view_menu_item,viewGroup,false);
            return new ItemVH(view);
        }
    }

}
