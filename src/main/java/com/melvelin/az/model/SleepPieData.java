/*
 * Wrapper whose only field, other, holds a SleepPie and is null until set.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepPieData {
    SleepPie other;

    public SleepPie getOther() {
        return other;
    }
}
