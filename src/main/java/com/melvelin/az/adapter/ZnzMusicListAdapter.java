/*
 * Lists the music entries from the MusicManager singleton that belong to the currently chosen
 * music type. getItemCount rebuilds the local list by filtering musicListAll on lastMusicType's
 * type, and displayItem reads from that list, so binding relies on the count having been taken
 * first, as RecyclerView does. The entry equal to lastMusic is drawn in the main color with its
 * second logo. A tap only reports the entry to the SelectedListener, so the caller must update
 * MusicManager and refresh for the highlight to move.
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

import com.bumptech.glide.Glide;
import com.melvelin.az.MusicManager;
import com.melvelin.az.R;
import com.melvelin.az.model.ZnzMusic;

import java.util.ArrayList;
import java.util.List;

public class ZnzMusicListAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in onCreateViewHolder and used by displayItem for colors and Glide
     * loads.
     */
    Context context;

    private final List<ZnzMusic> list = new ArrayList<>();

    private final SelectedListener listener;

    public ZnzMusicListAdapter(SelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return initItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        displayItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // Clearing first keeps entries from piling up, since this runs every time RecyclerView
        // asks for the count.
        list.clear();
        for (ZnzMusic mc : MusicManager.getSingleton().musicListAll) {
            if (mc.getType() == MusicManager.getSingleton().lastMusicType.getType()) {
                list.add(mc);
            }
        }
        return list.size();
    }

    void displayItem(@NonNull RecyclerView.ViewHolder holder, int pos) {
        ItemVH vh = (ItemVH) holder;
        final ZnzMusic model = list.get(pos);

        // Which row is highlighted depends on ZnzMusic.equals against lastMusic; both branches set
        // color and logo so a recycled row never keeps the other look.
        if (model.equals(MusicManager.getSingleton().lastMusic)) {
            vh.tvName.setTextColor(context.getResources().getColor(R.color.main));
            Glide.with(context).load(model.getMusicLogo2()).into(vh.imgIcon);
        } else {
            vh.tvName.setTextColor(context.getResources().getColor(R.color.black_9));
            Glide.with(context).load(model.getMusicLogo()).into(vh.imgIcon);
        }

        vh.tvName.setText(model.getMusicName());

        // pos is the position at bind time; the listener may be null and is checked first.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.selected(model, pos);
            }
        });

    }

    ItemVH initItem(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_znz_music_list, parent, false);
        ItemVH holder = new ItemVH(view);
        return holder;
    }

    private class ItemVH extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView imgIcon;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            imgIcon = itemView.findViewById(R.id.img_music_icon);
        }

    }

    public interface SelectedListener {
        void selected(ZnzMusic item, int pos);
    }

}
