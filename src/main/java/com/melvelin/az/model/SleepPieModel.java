/*
 * Pairs a String p with an Integer v; both stay null until their setters run.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class SleepPieModel {
    String p;
    Integer v;

    public String getP() {
        return p;
    }

    public Integer getV() {
        return v;
    }

}
