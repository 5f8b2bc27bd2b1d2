/*
 * Lists the user's LzDevice entries as tiles whose icon, name, colours, background and temperature
 * text depend on the device type (xiaocType), on whether it has an id and on whether it is
 * connected. The public delMode flag picks one of two binders for each row. displayItem is for
 * normal use and reports power taps, tile taps and long presses to ClickListener.
 * displayItemWhenDel shows a delete toggle on each row and reports it through select. Neither
 * setList nor changing delMode redraws rows by itself.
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

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzDevice;

import java.util.ArrayList;
import java.util.List;

public class GwzIndexDeviceAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: getList returns this same object and setList stores the caller's, so
     * edits through either are what the next bind shows.
     */
    private List<LzDevice> list = new ArrayList<>();
    private final Context context;
    private final ClickListener clickListener;
    /**
     * Read on every bind; flipping it changes only rows bound afterwards.
     */
    public boolean delMode = false;

    public List<LzDevice> getList() {
        return list;
    }

    public void setList(List<LzDevice> list) {
        this.list = list;
    }

    public GwzIndexDeviceAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initItem(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (delMode) displayItemWhenDel(holder, position);
        else displayItem(holder, position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Delete-mode binding hides the temperature and off labels and uses the active name colour.
     * imgPower becomes a toggle that shows del_all_2 when the device is marked for deletion and
     * del_all_1 otherwise.
     */
    void displayItemWhenDel(RecyclerView.ViewHolder holder, int position) {
        ItemVH vh = (ItemVH) holder;
        vh.tvTemp.setVisibility(View.GONE);
        vh.tvOff.setVisibility(View.GONE);
        LzDevice mbd = list.get(position);
        vh.tvName.setTextColor(context.getResources().getColor(R.color.gwz_index_item_active));
        // The name starts as the product name and is replaced by a fixed label for yrf and znz.
        int xiaocType = mbd.getXiaocType();
        vh.tvName.setText(mbd.getProductName());
        if (xiaocType == AppConst.type_yrf) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_yrf);
            vh.tvName.setText("智能服");//yrf
        } else if (xiaocType == AppConst.type_znz) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_znz);
            vh.tvName.setText("智能枕");//znz
        }

        if (mbd.isDelAll()) vh.imgPower.setImageResource(R.drawable.del_all_2);
        else vh.imgPower.setImageResource(R.drawable.del_all_1);
        // Drops the grey filter that a never-added row may have put on this view in normal mode.
        vh.imgPower.clearColorFilter();
        // This chain runs after the one above, so for yrf and znz the active icon replaces the
        // plain one; other types get only the active icon.
        if (xiaocType == AppConst.type_yrf) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_yrf_active);
        } else if (xiaocType == AppConst.type_znz) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_znz_active);
        } else if (xiaocType == AppConst.type_nzk) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_nzk_active);
        } else if (xiaocType == AppConst.type_jk5 || xiaocType == AppConst.type_jk11) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_jk_active);
        } else if (xiaocType == AppConst.type_drt) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_drt_active);
        } else if (xiaocType == AppConst.type_sm) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_sm_active);
        } else if (xiaocType == AppConst.type_sd) {
            vh.imgModel.setImageResource(R.drawable.gwz_list_sd_active);
        }

        vh.imgPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model's flag is flipped before select is called, so the listener sees the
                // new value; the icon itself changes only when the row is rebound.
                mbd.setDelAll(!mbd.isDelAll());
                clickListener.select(mbd, position);
            }
        });
        // Replaces the detail and long-press handlers a recycled holder may still carry from normal mode.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除模式下点击条目不做处理
            }
        });
        vh.itemView.setOnLongClickListener(null);
    }

    /**
     * Normal binding has three states. A device with no id is a type never added and is drawn grey
     * with the off label. One with an id but no connection keeps the off label and plain icon. One
     * with an id and a connection replaces those with the temperature, the active background, the
     * active icon and the active name colour.
     */
    void displayItem(RecyclerView.ViewHolder holder, int position) {
        ItemVH vh = (ItemVH) holder;
        LzDevice mbd = list.get(position);

        int xiaocType = mbd.getXiaocType();
        // Reset on every bind because delete mode swaps this icon for the del_all images and
        // never-added rows grey it.
        vh.imgPower.setImageResource(R.drawable.gwz_power);
        vh.imgPower.clearColorFilter();
        //!!!以下用 else if
        if (mbd.getId() == null) {//未添加过的串型，灰色，图标同下图,字同图标,无温度
            vh.tvName.setTextColor(context.getResources().getColor(R.color.gwz_index_item));
            vh.imgPower.setColorFilter(context.getResources().getColor(R.color.gwz_index_item));
            vh.tvTemp.setVisibility(View.GONE);
            vh.tvOff.setVisibility(View.VISIBLE);
            vh.itemView.setBackgroundResource(R.drawable.bg_index_off);
            if (xiaocType == AppConst.type_yrf) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_yrf);
                vh.tvName.setText("智能服");//yrf
            } else if (xiaocType == AppConst.type_znz) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_znz);
                vh.tvName.setText("智能枕");//znz
            } else if (xiaocType == AppConst.type_nzk) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_nzk);
            } else if (xiaocType == AppConst.type_jk5 || xiaocType == AppConst.type_jk11) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_jk);
            } else if (xiaocType == AppConst.type_drt) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_drt);
            } else if (xiaocType == AppConst.type_sm) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_sm);
            } else if (xiaocType == AppConst.type_sd) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_sd);
            }
        } else {//注册过的设备，管它有没有连接上，只要字体和串色一样，没连接上，无温度

            // Starts from the disconnected look; the isConnected block below overwrites the fields
            // that differ.
            vh.tvTemp.setVisibility(View.GONE);
            vh.tvOff.setVisibility(View.VISIBLE);
            // The product name stays only for types without a fixed label; yrf and znz overwrite
            // it just below.
            vh.tvName.setText(mbd.getProductName());
            vh.tvName.setTextColor(context.getResources().getColor(R.color.gwz_index_item));
            vh.itemView.setBackgroundResource(R.drawable.bg_index_off);
            if (xiaocType == AppConst.type_yrf) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_yrf);
                vh.tvName.setText("智能服");//yrf
            } else if (xiaocType == AppConst.type_znz) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_znz);
                vh.tvName.setText("智能枕");//znz
            } else if (xiaocType == AppConst.type_nzk) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_nzk);
            } else if (xiaocType == AppConst.type_jk5 || xiaocType == AppConst.type_jk11) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_jk);
            } else if (xiaocType == AppConst.type_drt) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_drt);
            } else if (xiaocType == AppConst.type_sm) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_sm);
            } else if (xiaocType == AppConst.type_sd) {
                vh.imgModel.setImageResource(R.drawable.gwz_list_sd);
            }
            if (mbd.isConnected()) {//连接了，: 同图标颜色，自定字体颜色
                vh.tvTemp.setVisibility(View.VISIBLE);
                vh.tvOff.setVisibility(View.GONE);
                vh.itemView.setBackgroundResource(R.drawable.bg_index);

                if (xiaocType == AppConst.type_yrf) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_yrf_active);
                } else if (xiaocType == AppConst.type_znz) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_znz_active);
                } else if (xiaocType == AppConst.type_nzk) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_nzk_active);
                } else if (xiaocType == AppConst.type_jk5 || xiaocType == AppConst.type_jk11) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_jk_active);
                } else if (xiaocType == AppConst.type_drt) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_drt_active);
                } else if (xiaocType == AppConst.type_sm) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_sm_active);
                } else if (xiaocType == AppConst.type_sd) {
                    vh.imgModel.setImageResource(R.drawable.gwz_list_sd_active);
                }
                vh.tvName.setTextColor(context.getResources().getColor(R.color.gwz_index_item_active));
                // The temperature text is the raw getTemReal value with a Celsius sign appended,
                // so 36 shows as "36℃".
                String temp = mbd.getTemReal() + "℃";
                vh.tvTemp.setText(temp);
            }
        }

        // Listeners are reattached on each bind so the captured mbd and position match the row now
        // shown; delete mode replaces them with its own.
        vh.imgPower.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) clickListener.clickAt(mbd, position, DoType.power);

            }
        });

        vh.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) clickListener.clickAt(mbd, position, DoType.detail);

            }
        });

        // Returning true consumes the long press, so the tile's click listener does not also fire
        // for the same gesture.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (clickListener != null) clickListener.longPress(mbd, position);
                return true;
            }
        });

    }

    /**
     * Inflates with the adapter's context rather than the parent's; the same holder type serves
     * both binding modes.
     */
    ItemVH initItem(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gwz_index_ble_item, parent, false);
        ItemVH vh = new ItemVH(view);
        return vh;

    }

    private class ItemVH extends RecyclerView.ViewHolder {
        private final ImageView imgModel;
        private final TextView tvName;
        private final ImageView imgPower;
        private final TextView tvTemp;
        private final TextView tvOff;

        public ItemVH(View itemView) {
            super(itemView);
            imgModel = itemView.findViewById(R.id.img_model);
            imgPower = itemView.findViewById(R.id.img_power);
            tvName = itemView.findViewById(R.id.tv_device_name);
            tvTemp = itemView.findViewById(R.id.tv_temp);
            // The special typeface is applied once per holder, at creation, and stays through
            // every rebind.
            AppConst.setSpecialTypeface(tvTemp, itemView.getContext());
            tvOff = itemView.findViewById(R.id.tv_off);

        }
    }

    /**
     * Tells clickAt which view was tapped in normal mode: the power icon or the tile itself.
     */
    public enum DoType {
        power,
        detail,
    }

    /**
     * clickAt and longPress come only from normal-mode rows, and select comes only from
     * delete-mode rows after the flag toggle.
     */
    public interface ClickListener {
        void clickAt(LzDevice lzDevice, int position, DoType type);

        void longPress(LzDevice lzDevice, int position);

        void select(LzDevice lzDevice, int position);
    }
}
