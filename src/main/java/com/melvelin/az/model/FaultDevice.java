package com.melvelin.az.model;

import lombok.Setter;

/**
 * A bound device offered in the feedback form; selected marks the chosen row of the sheet.
 */
@Setter
public class FaultDevice {
    int type;
    Integer id;
    String name;
    boolean selected;

    public int getType() {
        return type;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
