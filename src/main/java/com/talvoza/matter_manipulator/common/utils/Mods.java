/*
 * The other mods the manipulator works with, asked of the loader by mod id.
 */
package com.talvoza.matter_manipulator.common.utils;

import cpw.mods.fml.common.Loader;

public enum Mods {

    AppliedEnergistics2("appliedenergistics2"),
    GregTech("gregtech_nh"),
    OpenComputers("OpenComputers");

    public final String modId;

    Mods(String modId) {
        this.modId = modId;
    }

    public boolean isModLoaded() {
        return Loader.isModLoaded(modId);
    }
}
