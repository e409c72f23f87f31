/*
 * Six constants naming body measurements; ordinal() and values() follow the declared order.
 */
package com.ixsanex.ixsanex.model;

public enum WeighTrendMenu {

    Weight,
    BodyFat,
    MuscleMass,
    BoneMass,
    BodyWater,
    BMI;
}
