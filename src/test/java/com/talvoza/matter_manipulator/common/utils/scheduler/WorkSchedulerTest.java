/*
 * WorkScheduler spends at most its per-tick budget (0 meaning no limit), visits workers round
 * robin, removes finished and failing workers, shows each error to every handler and rethrows
 * an error that no handler claims.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each finished step is counted in done, toward steps. Each onUnscheduled call is counted in
 * unscheduled, so the tests can check that a removed worker is told exactly once.
 */
class WorkSchedulerTest {

    /** Logs its name per step and asks to keep going on every other step. */
    static class Worker implements ISchedulable {

        final String name;
        final List<String> log;
        final long stepNanos;
        int steps, done, unscheduled;
        RuntimeException error;
        WorkScheduler scheduler;

        Worker(String name, List<String> log, int steps, long stepNanos) {
            this.name = name;
            this.log = log;
            this.steps = steps;
            this.stepNanos = stepNanos;
        }

        @Override
        public boolean hasWork() {
            // A worker is finished once done reaches steps. With steps 2, worker b in the
            // round-robin test runs out after its first visit.
            return done < steps;
        }

        @Override
        public boolean doWork(long tick) {
            // Thrown before the spin and the log entry, so a failing worker never logs a name or
            // counts a step.
            if (error != null) throw error;
            // Busy-waits for stepNanos so that each step takes real time for the budget test. With
            // 0 the loop ends at once.
            long end = System.nanoTime() + stepNanos;
            while (System.nanoTime() < end) Thread.onSpinWait();
            log.add(name);
            // Returns true after odd steps and false after even ones: done 0 to 1 gives true, 1 to
            // 2 gives false. This is why each visit in the round-robin test logs the same name
            // twice.
            return ++done % 2 == 1;
        }

        @Override
        public WorkScheduler getScheduler() {
            return scheduler;
        }

        @Override
        public void onScheduled(WorkScheduler scheduler) {
            // Stored so that getScheduler returns the scheduler this worker was handed.
            this.scheduler = scheduler;
        }

        @Override
        public void onUnscheduled() {
            unscheduled++;
        }
    }

    private static List<ISchedulable> workers(WorkScheduler scheduler) {
        List<ISchedulable> list = new ArrayList<>();
        // Copies the scheduler's current workers through its iterator, so membership can be
        // compared after a tick.
        scheduler.iterator().forEachRemaining(list::add);
        return list;
    }

    @Test
    void visitsWorkersRoundRobinAndRemovesFinishedOnes() throws Throwable {
        WorkScheduler scheduler = new WorkScheduler(0);
        List<String> log = new ArrayList<>();
        Worker a = new Worker("a", log, 4, 0), b = new Worker("b", log, 2, 0), c = new Worker("c", log, 4, 0);
        scheduler.scheduleWork(a);
        scheduler.scheduleWork(b);
        scheduler.scheduleWork(c);

        // Budget 0 is unlimited: one call runs rounds until every worker is done.
        assertTrue(scheduler.tryDoWork(1));
        // Round one gives a,a then b,b, after which b has its 2 steps and is finished, then c,c.
        // Round two visits only a and c, each reaching 4 steps.
        assertEquals(List.of("a", "a", "b", "b", "c", "c", "a", "a", "c", "c"), log);
        assertTrue(workers(scheduler).isEmpty());
        // Each of the three finished workers is expected to get exactly one onUnscheduled call.
        assertEquals(List.of(1, 1, 1), List.of(a.unscheduled, b.unscheduled, c.unscheduled));
    }

    @Test
    void budgetLimitsWorkPerTick() throws Throwable {
        WorkScheduler scheduler = new WorkScheduler(3_000);
        // Each step takes 1 ms, so a 3 ms budget allows at most three steps per tick.
        Worker worker = new Worker("w", new ArrayList<>(), 100, 1_000_000);
        scheduler.scheduleWork(worker);

        assertTrue(scheduler.tryDoWork(1));
        int first = worker.done;
        // At least one step must run even with a small budget, and no more than three 1 ms steps
        // fit in 3 ms.
        assertTrue(first >= 1 && first <= 3, "steps in tick 1: " + first);
        // A second call for the same tick is expected to return false and leave done unchanged, so
        // a tick's budget is spent only once.
        assertFalse(scheduler.tryDoWork(1));
        assertEquals(first, worker.done);

        // A new tick number brings a fresh budget, which adds between one and three more steps.
        assertTrue(scheduler.tryDoWork(2));
        assertTrue(worker.done > first && worker.done <= first + 3, "steps after tick 2: " + worker.done);
        // With 100 steps the worker is far from done, so it must still be scheduled.
        assertEquals(List.of(worker), workers(scheduler));
    }

    @Test
    void failingWorkerIsRemovedAndEveryHandlerSeesTheError() throws Throwable {
        WorkScheduler scheduler = new WorkScheduler(0);
        List<String> log = new ArrayList<>();
        Worker bad = new Worker("bad", log, 4, 0), good = new Worker("good", log, 4, 0);
        bad.error = new IllegalStateException("boom");
        scheduler.scheduleWork(bad);
        scheduler.scheduleWork(good);
        // Two claimers, so a handler skipped after the first claim is noticed in any order.
        List<Throwable> seen = new ArrayList<>();
        scheduler.addErrorHandler((w, t) -> w == bad && seen.add(t));
        scheduler.addErrorHandler((w, t) -> w == bad && seen.add(t));
        // ArrayList.add always returns true, so this handler records the error and then declines
        // it. Three entries in seen prove that every handler ran, even after the first two claimed
        // the error.
        scheduler.addErrorHandler((w, t) -> !seen.add(t));

        // There is no assertThrows here: the error was claimed, so tryDoWork is expected to return
        // normally.
        scheduler.tryDoWork(1);
        assertEquals(List.of(bad.error, bad.error, bad.error), seen);
        assertEquals(1, bad.unscheduled);
        // The good worker is still driven through all 4 steps in the same unlimited-budget call
        // after bad is dropped.
        assertFalse(good.hasWork());
        assertTrue(workers(scheduler).isEmpty());
    }

    @Test
    void unclaimedErrorIsRethrown() {
        WorkScheduler scheduler = new WorkScheduler(0);
        Worker bad = new Worker("bad", new ArrayList<>(), 4, 0);
        bad.error = new IllegalStateException("boom");
        scheduler.scheduleWork(bad);
        // The only handler declines, so the same exception object must come back out of tryDoWork,
        // and the worker must still be removed.
        scheduler.addErrorHandler((w, t) -> false);

        assertSame(bad.error, assertThrows(IllegalStateException.class, () -> scheduler.tryDoWork(1)));
        assertTrue(workers(scheduler).isEmpty());
    }
}
