/*
 * Splits a list of LzDevice objects into bound and unbound groups and shows one group at a time as
 * grid cards in a RecyclerView. setList stores the list, replaces null with an empty list, runs
 * shiftDeviceList to refill both groups and set temperature limits by type, then refreshes.
 * setBindMode picks which group getItemCount, getItemViewType and the bind methods read. Bound
 * cards take their colors from connection state and temDef through the getBgColorIfType methods
 * and report taps to the ClickListener with a DoType. Unbound cards show only a name and a model
 * drawable on a fixed grey background.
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
import com.lz.common.tools.ViewTool;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzDevice;

import java.util.ArrayList;
import java.util.List;

public class IndexDeviceListAdapter extends RecyclerView.Adapter {

    // 整个列表
    private List<LzDevice> list = new ArrayList<>();
    // 已绑列表
    private List<LzDevice> bondList = new ArrayList<>();
    // 未绑列表
    private List<LzDevice> unbindList = new ArrayList<>();

    /**
     * Used to inflate both row layouts and to turn color resource ids into color values while
     * binding.
     */
    private Context context;
    // true显示已绑列表，false显示未绑列表
    boolean bindMode = true;
    // 已绑列表点击类型
    public enum DoType{power,detail}
    /**
     * May be null; both click handlers check it before calling.
     */
    private ClickListener clickListener;

    public IndexDeviceListAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public List<LzDevice> getList() {
        return list;
    }

    /**
     * The two groups are filled once per call by adding elements, so later edits to the passed
     * list show up only after shiftDeviceList runs again.
     */
    public void setList(List<LzDevice> list) {
        this.list = list;
        if(this.list == null){
            this.list = new ArrayList<LzDevice>();
        }
        // Must run before notifyDataSetChanged so the refreshed rows read the new groups and not
        // the old ones.
        shiftDeviceList();
        notifyDataSetChanged();
    }

    public List<LzDevice> getBondList() {
        return bondList;
    }

    public void setBondList(List<LzDevice> bondList) {
        // shiftDeviceList clears and refills whatever list object is set here, so a list passed in
        // is emptied on the next setList call.
        this.bondList = bondList;
    }

    public List<LzDevice> getUnbindList() {
        return unbindList;
    }

    public void setUnbindList(List<LzDevice> unbindList) {
        this.unbindList = unbindList;
    }

    /**
     * 列表分为已绑列表，未绑列表
     */
    public void shiftDeviceList() {
        // Clearing both groups first keeps a device from appearing twice when setList is called
        // again with the same devices.
        bondList.clear();
        unbindList.clear();
        for (LzDevice md : list) {
            // A null device name is the only test for unbound; the type is not consulted for these
            // devices and their limits are left as they were.
            if (md.getDeviceName() == null) {
                unbindList.add(md);
            } else {
                // Sets temMax and temMin on the LzDevice objects themselves, so any other holder
                // of these objects sees the new limits; types not listed keep whatever limits they
                // had. Example: a type_jk5 device ends with 37 to 49, a type_nzk device with 37 to
                // 57.
                switch (md.getXiaocType()) {
                    case AppConst.type_yrf:
                    case AppConst.type_znz:
                        md.setTemMax(57);
                        md.setTemMin(37);
                        break;
                    case AppConst.type_jk5:
                    case AppConst.type_bx6:
                        md.setTemMax(49);
                        md.setTemMin(37);
                        break;
                    case AppConst.type_nzk:
                        md.setTemMax(57);
                        md.setTemMin(37);
                        break;
                    case AppConst.type_jk11:
                    case AppConst.type_bx12:
                        md.setTemMax(49);
                        md.setTemMin(37);
                        break;
                }
                // Every named device lands here, including types the switch does not match.
                bondList.add(md);
            }
        }
    }

    public void setBindMode(boolean bindMode) {
        this.bindMode = bindMode;
        notifyDataSetChanged();
    }

    public boolean isBindMode() {
        return bindMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so 1 creates a bound card holder and any other
        // value an unbound one.
        if (viewType == 1) {
            return initItem(parent);
        } else {
            return initItemUn(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same mode test as onCreateViewHolder, so the cast in displayItem or
        // displayItemUnused matches the holder that was created.
        if (getItemViewType(position) == 1) {
            displayItem(holder, position);
        } else {
            displayItemUnused(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Only one group is counted at a time; the other group is hidden, not merged in.
        if (bindMode) {
            return bondList.size();
        } else {
            return unbindList.size();
        }
    }

    /**
     * Every row has the same type at any moment, so switching modes changes the type of all rows
     * together.
     */
    @Override
    public int getItemViewType(int position) {
        // 1为已绑列表
        if (bindMode) {
            return 1;
        } else {
            return 0;
        }
    }

    // 已绑
    void displayItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes bondList, so this is valid only while bindMode is true and bondList
        // still holds as many entries as the last count.
        ItemVH vh = (ItemVH) holder;

        LzDevice mbd = bondList.get(position);

        // A null product name skips renaming and is passed to setText as null.
        String nameStr = mbd.getProductName();

        // 修改名称
        if (nameStr != null) {
            // A name that lacks the keyword for its type is replaced by a fixed default for that
            // type; jk5 and jk11 share one default, bx6 and bx12 another, and unlisted types keep
            // the product name.
            switch (mbd.getXiaocType()) {
                case AppConst.type_yrf:
                    if (!nameStr.contains("羽绒服")) {
                        nameStr = "智能服";
                    }
                    break;
                case AppConst.type_znz:
                    if (!nameStr.contains("枕")) {
                        nameStr = "智能枕";
                    }
                    break;
                case AppConst.type_jk5:
                case AppConst.type_jk11:
                    if (!nameStr.contains("夹克")) {
                        nameStr = "温控夹克";
                    }
                    break;
                case AppConst.type_bx6:
                case AppConst.type_bx12:
                    if (!nameStr.contains("背心")) {
                        nameStr = "温控背心";
                    }
                    break;
                case AppConst.type_nzk:
                    if (!nameStr.contains("牛仔裤")) {
                        nameStr = "温控牛仔裤";
                    }
                    break;
            }
        }

        vh.tvName.setText(nameStr);

        // 背景颜色
        int bgColor = R.color.bg_grey_home_item;
        // 文字颜色
        int textColor = R.color.black_6;
        // 温度
        String temStr = "";
        // 模式图标
        int modelIcon = R.drawable.home_znz;

        // The defaults above give a disconnected device a grey card with black_6 text; temR is
        // only shown when the device is connected.
        int temR = mbd.getTemReal();

        // 已经连接
        if (mbd.isConnected()) {
            // temDef, not temR, drives every color choice; temR only feeds the temperature text.
            int temDef = mbd.getTemDef();
            // 设置文字颜色
            if (temDef >= 37) {
                textColor = R.color.white;
            } else {
                textColor = R.color.black_6;
            }

            switch (mbd.getXiaocType()) {
                case AppConst.type_yrf:
                    bgColor = getBgColorIfType1(temDef);
                    break;
                case AppConst.type_znz:
                    bgColor = getBgColorIfType2(temDef);
                    break;
                case AppConst.type_jk5:
                    bgColor = getBgColorIfType5(temDef);
                    // Between 38 and 42 these types get the def_bg_white background, so the text
                    // goes back to black_6. Example: type_jk5 with temDef 40 gives a white card
                    // with black_6 text, while 43 gives red with white text.
                    if (temDef >= 38 && temDef < 43) {
                        textColor = R.color.black_6;
                    }
                    break;
                case AppConst.type_bx6:
                    bgColor = getBgColorIfType6(temDef);
                    if (temDef >= 38 && temDef < 43) {
                        textColor = R.color.black_6;
                    }
                    break;
                case AppConst.type_nzk:
                    bgColor = getBgColorIfType7(temDef);
                    break;
                case AppConst.type_jk11:
                    bgColor = getBgColorIfType11(temDef);
                    break;
                case AppConst.type_bx12:
                    bgColor = getBgColorIfType12(temDef);
                    break;
                // An unknown type still gets a colored card: def_bg_green at any temDef.
                default:
                    bgColor = R.color.def_bg_green;

            }

            // 设置长按事件
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // 设置温度
            temStr = (temR > 0 ? temR : "--") + "℃";
        } else {
            temStr = "--℃";
        }


        // 设置模式图标
        switch (mbd.getXiaocType()) {
            case AppConst.type_yrf:
                modelIcon = R.drawable.home_yrf;
                break;
            case AppConst.type_znz:
                modelIcon = R.drawable.home_znz;
                break;
            case AppConst.type_jk5:
            case AppConst.type_jk11:
                modelIcon = R.drawable.home_yrf;
                break;
            case AppConst.type_bx6:
            case AppConst.type_bx12:
                modelIcon = R.drawable.home_bx6;
                break;
            case AppConst.type_nzk:
                modelIcon = R.drawable.home_nzk;
                break;
            default:
                break;

        }

        vh.imgModel.setImageResource(modelIcon);
        // One textColor tints the model icon, name, temperature and power icon so the whole card
        // contrasts with a single background.
        vh.imgModel.setColorFilter(context.getResources().getColor(textColor));
        vh.tvName.setTextColor(context.getResources().getColor(textColor));
        vh.tvTemperature.setText(temStr);
        vh.tvTemperature.setTextColor(context.getResources().getColor(textColor));
        vh.imgPower.setColorFilter(context.getResources().getColor(textColor));

        // A new listener is set on each bind, so it reports the device and position of this
        // binding and a recycled holder never reports its previous device.
        vh.imgPower.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener!=null)
                    clickListener.clickAt(mbd, position, DoType.power);
            }
        });

        // bgColor is a color resource id, passed with 10 to ViewTool.addCornerOnView to style the
        // whole card.
        ViewTool.addCornerOnView(10, bgColor, vh.itemView);

        vh.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener!=null)
                    clickListener.clickAt(mbd, position, DoType.detail);
            }
        });
    }

    ItemVH initItem(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_device, parent, false);//inflate的参数一定要是parent.,false，否则宽度无效.
        ItemVH holder = new ItemVH(view);
        return holder;
    }

    /**
     * Holds the four views of a bound card, looked up once when the holder is created.
     */
    private class ItemVH extends RecyclerView.ViewHolder {

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            imgModel = itemView.findViewById(R.id.img_model);
            imgPower = itemView.findViewById(R.id.img_power);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTemperature = itemView.findViewById(R.id.tv_temperature);
        }

        private ImageView imgModel, imgPower;
        private TextView tvName, tvTemperature;

    }

    // 未绑
    void displayItemUnused(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes unbindList, so this runs only while bindMode is false.
        ItemUnused vh = (ItemUnused) holder;
        LzDevice mbd = unbindList.get(position);
        // A null name is shown as an empty string so a recycled row never keeps a previous
        // device's name.
        if (mbd.getXiaocName() != null) {
            vh.tvName.setText(mbd.getXiaocName());
        } else {
            vh.tvName.setText("");
        }

        int modelRes = R.drawable.home_yrf;

        // Unmatched types keep the home_yrf drawable; codes 8, 9 and 10 have no named constants
        // here but get their own drawables, while jk5 and jk11, and bx6 and bx12, share drawables.
        switch (mbd.getXiaocType()) {
            case AppConst.type_yrf:
                modelRes = R.drawable.model_yrf;
                break;
            case AppConst.type_znz:
                modelRes = R.drawable.model_znz;
                break;
            case AppConst.type_jk5:
                modelRes = R.drawable.model_yrf;
                break;
            case AppConst.type_bx6:
                modelRes = R.drawable.model_bx;
                break;
            case AppConst.type_nzk:
                modelRes = R.drawable.model_kz;
                break;
            case 8:
                modelRes = R.drawable.model_ny;
                break;
            case 9:
                modelRes = R.drawable.model_rfb;
                break;
            case 10:
                modelRes = R.drawable.model_st;
                break;
            case AppConst.type_jk11:
                modelRes = R.drawable.model_yrf;
                break;
            case AppConst.type_bx12:
                modelRes = R.drawable.model_bx;
                break;
        }

        vh.imgModel.setImageResource(modelRes);
        vh.imgModel.setColorFilter(context.getResources().getColor(R.color.black_6));

        // Unbound cards always use the grey background and black_6 tint, whatever the type.
        ViewTool.addCornerOnView(10, R.color.bg_grey_home_item, vh.itemView);
    }

    ItemUnused initItemUn(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_device_unused, parent, false);//inflate的参数一定要是parent.,false，否则宽度无效.
        ItemUnused holder = new ItemUnused(view);
        return holder;
    }

    private class ItemUnused extends RecyclerView.ViewHolder {

        public ItemUnused(@NonNull View itemView) {
            super(itemView);
            imgModel = itemView.findViewById(R.id.img_model);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        private ImageView imgModel;
        private TextView tvName;

    }

    /**
     * Maps temDef to a background in bands: below 37 grey, 37 to 41 green, 42 to 46 orange, 47 to
     * 51 purple, 52 and up red. For example 50 falls through the 52 test and matches 47, giving
     * purple.
     */
    int getBgColorIfType1(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 52) {
            re = R.color.def_bg_red;
        } else if (temDef >= 47) {
            re = R.color.def_bg_purple;
        } else if (temDef >= 42) {
            re = R.color.def_bg_orange;
        } else if (temDef >= 37) {
            re = R.color.def_bg_green;
        }

        return re;
    }

    /**
     * Same bands as getBgColorIfType1.
     */
    int getBgColorIfType2(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 52) {
            re = R.color.def_bg_red;
        } else if (temDef >= 47) {
            re = R.color.def_bg_purple;
        } else if (temDef >= 42) {
            re = R.color.def_bg_orange;
        } else if (temDef >= 37) {
            re = R.color.def_bg_green;
        }

        return re;
    }

    /**
     * Three bands above grey: 37 blue, 38 to 42 white, 43 and up red; displayItem keeps the text
     * dark in the white band.
     */
    int getBgColorIfType5(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 43) {
            re = R.color.def_bg_red;
        } else if (temDef >= 38) {
            re = R.color.def_bg_white;
        } else if (temDef >= 37) {
            re = R.color.def_bg_blue;
        }

        return re;
    }

    /**
     * Like getBgColorIfType5, except 38 to 42 give orange, so the white text stays in place.
     */
    int getBgColorIfType11(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 43) {
            re = R.color.def_bg_red;
        } else if (temDef >= 38) {
            re = R.color.def_bg_orange;
        } else if (temDef >= 37) {
            re = R.color.def_bg_blue;
        }

        return re;
    }

    /**
     * Same bands as getBgColorIfType11.
     */
    int getBgColorIfType12(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 43) {
            re = R.color.def_bg_red;
        } else if (temDef >= 38) {
            re = R.color.def_bg_orange;
        } else if (temDef >= 37) {
            re = R.color.def_bg_blue;
        }

        return re;
    }

    /**
     * Same bands as getBgColorIfType5, white band included.
     */
    int getBgColorIfType6(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 43) {
            re = R.color.def_bg_red;
        } else if (temDef >= 38) {
            re = R.color.def_bg_white;
        } else if (temDef >= 37) {
            re = R.color.def_bg_blue;
        }

        return re;
    }

    /**
     * Same bands as getBgColorIfType1.
     */
    int getBgColorIfType7(int temDef) {
        int re = R.color.bg_grey_home_item;

        if (temDef >= 52) {
            re = R.color.def_bg_red;
        } else if (temDef >= 47) {
            re = R.color.def_bg_purple;
        } else if (temDef >= 42) {
            re = R.color.def_bg_orange;
        } else if (temDef >= 37) {
            re = R.color.def_bg_green;
        }

        return re;
    }

    /**
     * pos is the adapter position at the time the row was bound.
     */
    public interface ClickListener {
        void clickAt(LzDevice lzDevice, int pos, DoType doType);
    }

}
