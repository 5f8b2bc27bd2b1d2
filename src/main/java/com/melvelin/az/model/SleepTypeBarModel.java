/*
 * Single-value counterpart to SleepTypeBar: one Float each for deep, light and dream, plus a time
 * string and a category. It extends BaseModel, so instances are Serializable.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepTypeBarModel extends BaseModel {
    Float deep;
    Float light;
    Float dream;
    String timeInfo;
    String category;

    public Float getDeep() {
        return deep;
    }

    public Float getLight() {
        return light;
    }

    public Float getDream() {
        return dream;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public String getCategory() {
        return category;
    }
}
