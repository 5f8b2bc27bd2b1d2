/*
 * Holds five lists: deep, light and dream Float values, time strings and categories. Nothing
 * checks that the lists are the same length, and the class is Serializable through BaseModel.
 */
package com.melvelin.az.model;

import java.util.List;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepTypeBar extends BaseModel {
    List<Float> deep;
    List<Float> light;
    List<Float> dream;
    List<String> timeInfo;
    List<String> category;

    public List<Float> getDeep() {
        return deep;
    }

    public List<Float> getLight() {
        return light;
    }

    public List<Float> getDream() {
        return dream;
    }

    public List<String> getTimeInfo() {
        return timeInfo;
    }

    public List<String> getCategory() {
        return category;
    }
}
