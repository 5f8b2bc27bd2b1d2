/*
 * Lets the user pick a brightness and a flash speed for each of two light groups, each from three
 * mutually exclusive items. Each switch, sb1 for the first group and sb2 for the second, enables
 * or disables the six items of its group. Each item's click handler selects itself and clears its
 * two siblings, and weak brightness and slow flash start selected in both groups. The choices live
 * only in the views' selected flags: this class reads none of them back, and willAppear does
 * nothing, so nothing here stores or sends them.
 */
package com.melvelin.az.fragment;

import android.view.View;

import com.melvelin.az.R;
import com.melvelin.az.views.LightItemView;
import com.melvelin.az.views.MySwitch;

public class GwzYrfLightFragment extends BaseFragment {
    private MySwitch sb1;
    private MySwitch sb2;

    @Override
    public void findSubviews() {
        sb1 = findSub(R.id.sb_1);
        sb2 = findSub(R.id.sb_2);
        // The listener is registered before the item fields below are assigned. This works because
        // the fields are read when the callback runs, not when it is registered, so the callback
        // relies on findSubviews having finished.
        sb1.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch sb, boolean checked) {
                // Enabled state follows the switch directly: off disables all six first-group
                // items and on enables them, without touching which item is selected.
                itemBrightnessWeak.setEnabled(checked);
                itemBrightnessNormal.setEnabled(checked);
                itemBrightnessLight.setEnabled(checked);

                itemFlashSlow.setEnabled(checked);
                itemFlashNormal.setEnabled(checked);
                itemFlashFast.setEnabled(checked);
            }
        });
        // Same as sb1 but for the items suffixed 2, so the two groups are switched independently.
        sb2.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch sb, boolean checked) {
                itemBrightnessWeak2.setEnabled(checked);
                itemBrightnessNormal2.setEnabled(checked);
                itemBrightnessLight2.setEnabled(checked);

                itemFlashSlow2.setEnabled(checked);
                itemFlashNormal2.setEnabled(checked);
                itemFlashFast2.setEnabled(checked);
            }
        });

        itemBrightnessWeak = findSub(R.id.item_brightness_weak);
        itemBrightnessNormal = findSub(R.id.item_brightness_normal);
        itemBrightnessLight = findSub(R.id.item_brightness_light);
        // This marks the default so exactly one brightness item is selected from the start; the
        // handlers below keep it at one by always clearing the other two.
        itemBrightnessWeak.setSelected(true);
        itemBrightnessWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {//不允许再次点击取消
                    itemBrightnessWeak.setSelected(true);
                    itemBrightnessNormal.setSelected(false);
                    itemBrightnessLight.setSelected(false);
                }
            }
        });
        itemBrightnessNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already selected item is ignored, so the trio can never end with
                // nothing selected.
                if (!v.isSelected()) {
                    itemBrightnessWeak.setSelected(false);
                    itemBrightnessNormal.setSelected(true);
                    itemBrightnessLight.setSelected(false);
                }
            }
        });
        itemBrightnessLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemBrightnessWeak.setSelected(false);
                    itemBrightnessNormal.setSelected(false);
                    itemBrightnessLight.setSelected(true);
                }
            }
        });
        // The flash trio repeats the brightness pattern: slow is the default, and each handler
        // selects its own item and clears the other two.
        itemFlashSlow = findSub(R.id.item_flash_slow);
        itemFlashNormal = findSub(R.id.item_flash_normal);
        itemFlashFast = findSub(R.id.item_flash_fast);
        itemFlashSlow.setSelected(true);
        itemFlashSlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow.setSelected(true);
                    itemFlashNormal.setSelected(false);
                    itemFlashFast.setSelected(false);
                }
            }
        });
        itemFlashNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow.setSelected(false);
                    itemFlashNormal.setSelected(true);
                    itemFlashFast.setSelected(false);
                }
            }
        });
        itemFlashFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow.setSelected(false);
                    itemFlashNormal.setSelected(false);
                    itemFlashFast.setSelected(true);
                }
            }
        });
        // The second group duplicates the first with its own views, so a selection here never
        // changes the first group.
        itemBrightnessWeak2 = findSub(R.id.item_brightness_weak2);
        itemBrightnessNormal2 = findSub(R.id.item_brightness_normal2);
        itemBrightnessLight2 = findSub(R.id.item_brightness_light2);
        itemBrightnessWeak2.setSelected(true);
        itemBrightnessWeak2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {//不允许再次点击取消
                    itemBrightnessWeak2.setSelected(true);
                    itemBrightnessNormal2.setSelected(false);
                    itemBrightnessLight2.setSelected(false);
                }
            }
        });
        itemBrightnessNormal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemBrightnessWeak2.setSelected(false);
                    itemBrightnessNormal2.setSelected(true);
                    itemBrightnessLight2.setSelected(false);
                }
            }
        });
        itemBrightnessLight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemBrightnessWeak2.setSelected(false);
                    itemBrightnessNormal2.setSelected(false);
                    itemBrightnessLight2.setSelected(true);
                }
            }
        });
        itemFlashSlow2 = findSub(R.id.item_flash_slow2);
        itemFlashNormal2 = findSub(R.id.item_flash_normal2);
        itemFlashFast2 = findSub(R.id.item_flash_fast2);
        itemFlashSlow2.setSelected(true);
        itemFlashSlow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow2.setSelected(true);
                    itemFlashNormal2.setSelected(false);
                    itemFlashFast2.setSelected(false);
                }
            }
        });
        itemFlashNormal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow2.setSelected(false);
                    itemFlashNormal2.setSelected(true);
                    itemFlashFast2.setSelected(false);
                }
            }
        });
        itemFlashFast2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    itemFlashSlow2.setSelected(false);
                    itemFlashNormal2.setSelected(false);
                    itemFlashFast2.setSelected(true);
                }
            }
        });
    }

    /**
     * This is the layout holding every id that findSubviews looks up through findSub.
     */
    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_yrf_light;
    }

    /**
     * Nothing refreshes on appearance, so selections and enabled states stay as the user left them
     * while the views exist.
     */
    @Override
    public void willAppear() {
    }

    /**
     * Twelve items, three for brightness and three for flash in each group; the suffix 2 marks the
     * group that sb2 controls.
     */
    private LightItemView itemBrightnessLight, itemBrightnessNormal, itemBrightnessWeak;
    private LightItemView itemFlashSlow, itemFlashNormal, itemFlashFast;
    private LightItemView itemBrightnessLight2, itemBrightnessNormal2, itemBrightnessWeak2;
    private LightItemView itemFlashSlow2, itemFlashNormal2, itemFlashFast2;
}
