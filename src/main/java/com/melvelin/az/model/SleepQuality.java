/*
 * Holds a quality series as three lists of values, categories and time strings, plus a
 * SleepQualityOther summary. It is Serializable through BaseModel, so Java serialization succeeds
 * only if the assigned lists are serializable too.
 */
package com.melvelin.az.model;

import java.util.List;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepQuality extends BaseModel {
    private List<Float> quality;//睡眠质量
    private List<String> category;
    private List<String> infotime;//时间
    private SleepQualityOther other;


    public List<Float> getQuality() {
        return quality;
    }

    public List<String> getCategory() {
        return category;
    }

    public List<String> getInfotime() {
        return infotime;
    }

    public SleepQualityOther getOther() {
        return other;
    }
}
