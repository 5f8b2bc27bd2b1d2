/*
 * One motion record that pairs a category string and a time string with a boxed Float duration,
 * which stays null until it is set.
 */
package com.melvelin.az.model;

import lombok.Setter;

@Setter
public class MotionDay {
    String category;
    Float duration;
    String infotime;

    public Float getDuration() {
        return duration;
    }

    public String getInfotime() {
        return infotime;
    }

    public String getCategory() {
        return category;
    }
}
