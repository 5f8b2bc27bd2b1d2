/*
 * Shows the music types held by the MusicManager singleton as tabs, reading musicTypeList directly
 * for both the count and each row. The type equal to lastMusicType gets the main text color and a
 * visible bottom mark; the others use black_9 with the mark hidden. A tap only passes the type and
 * position to the SelectedListener, so the caller updates lastMusicType and refreshes to move the
 * mark.
 */
package com.melvelin.az.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.MusicManager;
import com.melvelin.az.R;
import com.melvelin.az.model.ZnzMusicType;

public class ZnzMusicTypeAdapter extends RecyclerView.Adapter {

    /**
     * Set in onCreateViewHolder and used to resolve text colors while binding.
     */
    Context context;

    private final SelectedListener listener;

    public ZnzMusicTypeAdapter(SelectedListener listener) {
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
        return MusicManager.getSingleton().musicTypeList.size();
    }

    void displayItem(@NonNull RecyclerView.ViewHolder holder, int pos) {
        ItemVH vh = (ItemVH) holder;
        final ZnzMusicType model = MusicManager.getSingleton().musicTypeList.get(pos);

        // Both branches set visibility and color so a recycled row never keeps another row's mark.
        if(model.equals(MusicManager.getSingleton().lastMusicType)){
            vh.viewMarkBottom.setVisibility(View.VISIBLE);
            vh.tvName.setTextColor(context.getResources().getColor(R.color.main));
        }else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row lays out the same
            // whether selected or not.
            vh.viewMarkBottom.setVisibility(View.INVISIBLE);
            vh.tvName.setTextColor(context.getResources().getColor(R.color.black_9));
        }

        vh.tvName.setText(model.getName());

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.selected(model, pos);
            }
        });
    }

    ItemVH initItem(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_znz_music_type, parent, false);
        ItemVH holder = new ItemVH(view);
        return holder;
    }

    private class ItemVH extends RecyclerView.ViewHolder {

        TextView tvName;
        View viewMarkBottom;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_type);
            viewMarkBottom = itemView.findViewById(R.id.view_mark_bottom);
        }

    }

    public interface SelectedListener {
        void selected(ZnzMusicType item, int pos);
    }

}
