/*
 * Menu entry holding a title and a selected flag; Lombok generates the setters and the toString.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class BleTopMenu {
    String title;
    boolean selected;

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
