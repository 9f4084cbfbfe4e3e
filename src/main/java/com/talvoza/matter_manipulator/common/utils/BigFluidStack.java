/*
 * An amount of one fluid, in litres, that may pass an int.
 */
package com.talvoza.matter_manipulator.common.utils;

public class BigFluidStack {

    public String fluid;
    public long amount;
}
