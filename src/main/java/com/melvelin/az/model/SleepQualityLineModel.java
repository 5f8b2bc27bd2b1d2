/*
 * One point in a sleep-quality series: two strings, date and md, and a Float value that stays null
 * until set.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepQualityLineModel {
    private String date;
    private String md;
    private Float value;

    public String getDate() {
        return date;
    }

    public String getMd() {
        return md;
    }

    public Float getValue() {
        return value;
    }
}
