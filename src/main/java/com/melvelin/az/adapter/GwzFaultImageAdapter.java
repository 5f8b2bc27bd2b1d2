/*
 * Lists image strings as tiles: the entry equal to "添加" shows the add_pic drawable with its close
 * icon hidden, and every other entry is loaded by Glide with the close icon shown. Taps are not
 * handled here; their bind-time positions go to OptsListener, click for the tile and delete for
 * the close icon.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.List;

/**
 * item只有2个按钮：点击和删除
 */
public class GwzFaultImageAdapter extends RecyclerView.Adapter {
    List<String> list = new ArrayList<>();
    OptsListener listener;

    /**
     * Keeps the caller's list object rather than a copy, then redraws all rows; the constructor
     * stores its list the same way but without notifying.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public GwzFaultImageAdapter(List<String> list, OptsListener listener) {
        this.listener = listener;
        this.list = list;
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
        View view = inflater.inflate(R.layout.item_fault_image, parent, false);
        ItemVH vh = new ItemVH(view);
        return vh;

    }

    void displayItem(RecyclerView.ViewHolder holder, int position) {
        ItemVH vh = (ItemVH) holder;
        String img = list.get(position);
        // This is a literal match, so a "添加" entry anywhere in the list shows an add tile at that
        // position, where delete cannot be reached because its icon is gone.
        if ("添加".equals(img)) {
            vh.imgPic.setImageResource(R.drawable.add_pic);
            vh.imgClose.setVisibility(View.GONE);
        } else {
            Glide.with(vh.itemView).load(img).into(vh.imgPic);
            vh.imgClose.setVisibility(View.VISIBLE);
        }


        vh.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.delete(position);
            }
        });
        // This also fires for the add tile, so click receives that tile's position as well.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(position);
            }
        });

    }

    private class ItemVH extends RecyclerView.ViewHolder {
        ImageView imgPic;
        ImageView imgClose;

        public ItemVH(View itemView) {
            super(itemView);
            imgPic = itemView.findViewById(R.id.img_pic);
            imgClose = itemView.findViewById(R.id.img_close);
        }
    }

    public interface OptsListener {
        void click(int position);

        void delete(int position);
    }
}
