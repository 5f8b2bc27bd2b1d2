/*
 * Sleep breakdown in three parts, deep, light and dream. Each part is stored twice, as a String
 * field with a trailing underscore and as an Integer field, alongside an Integer total. Nothing
 * computes the total or keeps the pairs consistent.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepPie {
    String deep_;
    Integer deep;
    String light_;
    Integer light;
    String dream_;
    Integer dream;
    Integer total;

    public String getDeep_() {
        return deep_;
    }

    public Integer getDeep() {
        return deep;
    }

    public String getLight_() {
        return light_;
    }

    public Integer getLight() {
        return light;
    }

    public String getDream_() {
        return dream_;
    }

    public Integer getDream() {
        return dream;
    }

    public Integer getTotal() {
        return total;
    }
}
