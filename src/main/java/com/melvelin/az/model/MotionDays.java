/*
 * Holds three separate lists of categories, durations and time strings. Nothing here ties their
 * lengths together, and each list is null until set.
 */
package com.melvelin.az.model;

import java.util.List;

import lombok.Setter;

@Setter
public class MotionDays {
    List<String> category;
    List<Float> duration;
    List<String> infotime;

    public List<Float> getDuration() {
        return duration;
    }

    public List<String> getInfotime() {
        return infotime;
    }

    public List<String> getCategory() {
        return category;
    }
}
