/*
 * The mod's settings. The host's config screen and file write these fields; the defaults work
 * without either.
 */
package com.talvoza.matter_manipulator;

public class GlobalMMConfig {

    public static class BuildingConfig {

        /**
         * Microseconds of each world tick that the work scheduler may spend; 0 means no limit.
         */
        public static long schedulerBudgetMicros = 5_000;

        /**
         * When false, the tick handler runs no scheduled work, so builds and moves pause.
         */
        public static boolean useWorkScheduler = true;
    }
}
