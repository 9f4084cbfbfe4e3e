/*
 * The sounds the manipulator plays, by the game's sound names.
 */
package com.talvoza.matter_manipulator.common.networking;

public enum SoundResource {

    MOB_ENDERMEN_PORTAL("mob.endermen.portal");

    public final String resource;

    SoundResource(String resource) {
        this.resource = resource;
    }
}
