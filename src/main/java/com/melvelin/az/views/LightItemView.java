/*
 * Shows one row made of a prefix icon, a text label and a suffix icon, restyled among three looks:
 * normal, selected and disabled. Colours and icon resource ids for all three looks are read once
 * from the LightItemView styleable attributes in the constructor, which applies the normal look.
 * After that, setSelected and setEnabled pick the look through changeStyleBySelected or
 * setUnableStyle, and the disabled look takes priority over selection.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

public class LightItemView extends LinearLayout {
    private int idPrefixImg;
    private int idSelectedPrefixImg;
    private int idSuffixImg;
    private int idSelectedSuffixImg;
    private int colorSelectedBg;
    private String text;
    private int textColor;
    private int idUnablePrefixImg;
    private int idUnableSuffixImg;
    private int unableTextColor;
    private int selectedTextColor;
    private ImageView imgPrefix;
    private ImageView imgSuffix;
    private TextView tvName;
    private View root;

    public LightItemView(Context context) {
        this(context, null);
    }

    public LightItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LightItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With this as parent and attaching, inflate adds view_light's children to this layout and
        // returns this, so root is the row itself and its background calls restyle the whole row.
        root = LayoutInflater.from(context).inflate(R.layout.view_light,this);
        imgPrefix = root.findViewById(R.id.img_prefix);
        tvName = root.findViewById(R.id.tv_name);
        imgSuffix = root.findViewById(R.id.img_suffix);
        // Missing text colours default to white, or 0xFFCCCCCC when disabled, and missing icons
        // default to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LightItemView, defStyleAttr, 0);
        text = ta.getString(R.styleable.LightItemView_txt);
        textColor = ta.getColor(R.styleable.LightItemView_txtColor, 0xFFFFFFFF);
        selectedTextColor = ta.getColor(R.styleable.LightItemView_selectedTextColor, 0xFFFFFFFF);
        unableTextColor = ta.getColor(R.styleable.LightItemView_unableTextColor, 0xFFCCCCCC);
        idPrefixImg = ta.getResourceId(R.styleable.LightItemView_prefixImg, 0);
        idSelectedPrefixImg = ta.getResourceId(R.styleable.LightItemView_selectedPrefixImg, 0);
        idSuffixImg = ta.getResourceId(R.styleable.LightItemView_suffixImg, 0);
        idSelectedSuffixImg = ta.getResourceId(R.styleable.LightItemView_selectedSuffixImg, 0);
        idUnablePrefixImg = ta.getResourceId(R.styleable.LightItemView_unablePrefixImg, 0);
        idUnableSuffixImg = ta.getResourceId(R.styleable.LightItemView_unableSuffixImg, 0);
        // Only the normal colour and icons are applied here; the selected and disabled ones wait
        // for setSelected or setEnabled.
        tvName.setText(text);
        tvName.setTextColor(textColor);
        imgPrefix.setImageResource(idPrefixImg);
        imgSuffix.setImageResource(idSuffixImg);
        ta.recycle();

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // While disabled the disabled look stays; setEnabled(true) applies the selection.
        if (isEnabled()) changeStyleBySelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The restyle can come before super.setEnabled because both branches read only the
        // argument and isSelected(), not isEnabled().
        if (!enabled) {
            setUnableStyle();
        } else {
            changeStyleBySelected(isSelected());
        }
        super.setEnabled(enabled);
    }

    /**
     * Sets a transparent background colour whether or not the row is selected, and swaps in the
     * disabled text colour and icons; re-enabling restores the look through changeStyleBySelected.
     */
    private void setUnableStyle() {
        root.setBackgroundColor(0x00000000);
        tvName.setTextColor(unableTextColor);
        imgPrefix.setImageResource(idUnablePrefixImg);
        imgSuffix.setImageResource(idUnableSuffixImg);
    }

    /**
     * Selected: a new drawable built from 15dp converted to pixels and the opaque colour
     * 0xFF006AFF, plus the selected text colour and icons. Unselected: a drawable with zero for
     * that first argument and a fully transparent fill, plus the normal colour and icons. A fresh
     * drawable is created on every call.
     */
    private void changeStyleBySelected(boolean selected) {
        if (selected) {
            GradientDrawable bg = ViewTool.generateGD(
                    DeviceTool.dp2px(getContext(),15f),
                    0,
                    0,
                    0xFF006AFF,
                    null,
                    null
            );
            root.setBackground(bg);
            tvName.setTextColor(selectedTextColor);
            imgPrefix.setImageResource(idSelectedPrefixImg);
            imgSuffix.setImageResource(idSelectedSuffixImg);
        } else {
            GradientDrawable bg = ViewTool.generateGD(
                    0,
                    0,
                    0,
                    0x00FFFFFF,
                    null,
                    null
            );
            root.setBackground(bg);
            tvName.setTextColor(textColor);
            imgPrefix.setImageResource(idPrefixImg);
            imgSuffix.setImageResource(idSuffixImg);
        }
    }
}
