/*
 * Pause flag for a worker; FSM skips its work while paused.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

public interface IPausable {

    public boolean isPaused();

    public void pause();

    public void resume();
}
