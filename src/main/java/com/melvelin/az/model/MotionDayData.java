/*
 * Daily motion totals: walks is a boxed Integer that stays null until set. The km, calorie and
 * duration fields are strings that start as "0" rather than null.
 */
package com.melvelin.az.model;

import lombok.Setter;

@Setter
public class MotionDayData {
    Integer walks;
    String km = "0";
    String calorie = "0";
    String duration = "0";

    public Integer getWalks() {
        return walks;
    }

    public String getKm() {
        return km;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getDuration() {
        return duration;
    }
}
