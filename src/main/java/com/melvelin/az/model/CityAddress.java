package com.melvelin.az.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

import lombok.Setter;

/**
 * One entry of assets/address.json: province, city or county by depth, each {"name", "children"};
 * counties have no children.
 */
@Setter
public class CityAddress implements IPickerViewData {
    String name;
    List<CityAddress> children;

    public List<CityAddress> getChildren() {
        return children;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
