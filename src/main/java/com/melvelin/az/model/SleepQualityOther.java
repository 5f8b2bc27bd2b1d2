/*
 * Holds summary numbers for a quality series: an average, a minimum and a maximum, each a boxed
 * Double that stays null until set. Nothing here computes them.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepQualityOther extends BaseModel {
    private Double ave;
    private Double min;
    private Double max;

    public Double getAve() {
        return ave;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
