/*
 * A unit of work that a WorkScheduler runs repeatedly; doWork returns whether the worker wants to
 * keep going this round.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

public interface ISchedulable {

    public boolean hasWork();

    public boolean doWork(long tick) throws Throwable;

    public WorkScheduler getScheduler();

    public void onScheduled(WorkScheduler scheduler);

    public void onUnscheduled();
}
