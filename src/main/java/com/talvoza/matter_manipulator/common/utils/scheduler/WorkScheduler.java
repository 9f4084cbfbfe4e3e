/*
 * Runs round-robin rounds over a snapshot of the workers. Each worker gets a time slice in which
 * doWork is called repeatedly until it declines, finishes or uses up the slice. New rounds start
 * while any worker kept going and budget remains. Time is measured with System.nanoTime, converted
 * to microseconds and summed per tick, so several calls with the same tick value share one budget.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * A cooperative scheduler which splits a per-tick time budget (in microseconds, 0 meaning unlimited) between the
 * scheduled implementations of the ISchedulable interface.
 *
 * Each worker gets a slice of the remaining budget, which is the remaining budget divided by the number of workers.
 * Workers that no longer have work are unscheduled.
 *
 * When a worker throws, it is unscheduled and the error is passed to every registered handler. A handler returns true
 * to indicate that it has handled the error; if no handler does, the error is rethrown to the caller.
 */
public class WorkScheduler {

    public final long budgetMicros;
    private long lastTick;

    /**
     * Microseconds spent since lastTick last changed; it stays 0 with an unlimited budget.
     */
    private long elapsedThisTick;
    /**
     * Insertion-ordered, so rounds visit workers in the order they were scheduled.
     */
    private final Set<ISchedulable> workers = new LinkedHashSet<>();
    private final Set<BiPredicate<ISchedulable, Throwable>> errorHandlers = new HashSet<>();

    public WorkScheduler(final long budgetMicros) {
        this.budgetMicros = budgetMicros;
    }

    public long getLastTick() {
        return lastTick;
    }

    public boolean scheduleWork(final ISchedulable worker) {
        // A worker held by another scheduler is removed there first, so it belongs to only one
        // scheduler at a time.
        if (worker.getScheduler() == this && workers.contains(worker)) {
            return false;
        } else if (worker.getScheduler() != null) {
            worker.getScheduler()
                .removeWork(worker);
        }

        boolean added = workers.add(worker);
        worker.onScheduled(this);

        return added;
    }

    public boolean removeWork(final ISchedulable worker) {
        if (!workers.contains(worker)) {
            return false;
        }
        worker.onUnscheduled();
        return workers.remove(worker);
    }

    public boolean canDoWork(final long tick) {
        if (tick > lastTick) {
            // Only a larger tick resets the budget; an equal or older tick keeps spending what is
            // left.
            elapsedThisTick = 0;
            lastTick = tick;
        }
        if (budgetMicros == 0) {
            return true;
        }
        return budgetMicros > elapsedThisTick;
    }

    public boolean tryDoWork(final long tick) throws Throwable {
        if (!canDoWork(tick)) {
            return false;
        }

        doWork();

        return true;
    }

    public Iterator<ISchedulable> iterator() {
        // A copy, so workers can be removed while a round is iterating.
        return Collections.unmodifiableSet(new LinkedHashSet<>(workers))
            .iterator();
    }

    public Iterator<BiPredicate<ISchedulable, Throwable>> errorHandlerIterator() {
        return Collections.unmodifiableSet(new HashSet<>(errorHandlers))
            .iterator();
    }

    public boolean addErrorHandler(BiPredicate<ISchedulable, Throwable> handler) {
        return errorHandlers.add(handler);
    }

    public boolean removeErrorHandler(BiPredicate<ISchedulable, Throwable> handler) {
        return errorHandlers.remove(handler);
    }

    protected void doWork() throws Throwable {
        // With an unlimited budget no clock is read, and start and now stay 0.
        long start = budgetMicros == 0 ? 0 : System.nanoTime();
        long now = start;
        Iterator<ISchedulable> iterator = iterator();
        boolean hasKeep = false;
        // Example: a budget of 1000 µs, with 200 µs already spent this tick and 4 workers, gives
        // 200 µs per slice.
        long sliceBudget = (budgetMicros - elapsedThisTick) / Math.max(1, workers.size());

        while (!workers.isEmpty() && (budgetMicros == 0 || (now - start)
            / 1_000 < budgetMicros - elapsedThisTick)) {

            // Restart the processing loop
            if (!iterator.hasNext()) {
                // If we don't have any more work scheduled, we can break
                if (!hasKeep) {
                    break;
                }
                // Starts a new round, and the remaining budget is split again: 300 µs used in this
                // call leaves (1000 - 200 - 300) / 4 = 125 µs per worker.
                iterator = iterator();
                hasKeep = false;
                // Reduce the slice budget per worker
                sliceBudget = (budgetMicros - elapsedThisTick - (now - start) / 1_000) / Math.max(1, workers.size());
            }

            ISchedulable worker = iterator.next();

            long sliceStart = budgetMicros == 0 ? start : System.nanoTime();
            now = sliceStart;

            // The checks run before each doWork call, so one call can run past the end of the
            // slice.
            while (worker.hasWork() && (budgetMicros == 0 || ((now - sliceStart) / 1_000 < sliceBudget) && ((now - start) / 1_000 < budgetMicros
                - elapsedThisTick))) {

                boolean keep;
                try {
                    keep = worker.doWork(lastTick);
                } catch (Throwable t) {
                    removeWork(worker);
                    onError(worker, t);
                    // Treated as keep, so another round can still run for the remaining workers.
                    hasKeep = true;
                    break;
                }

                // A worker that has just finished counts as declining, so it does not trigger
                // another round.
                keep &= worker.hasWork();

                if (budgetMicros != 0) {
                    now = System.nanoTime();
                }

                if (!keep) {
                    break;
                }

                hasKeep = true;
            }

            if (!worker.hasWork()) {
                removeWork(worker);
            }
        }

        if (budgetMicros != 0) {
            // Adds this call's time, so later calls in the same tick get only what is left.
            elapsedThisTick += (now - start) / 1_000;
        }
    }

    protected void onError(ISchedulable worker, Throwable t) throws Throwable {
        boolean handled = false;
        for (BiPredicate<ISchedulable, Throwable> handler : errorHandlers) {
            // handler.test runs before the || check, so every handler sees the error even after
            // one has claimed it.
            handled = handler.test(worker, t) || handled;
        }
        if (!handled) {
            throw t;
        }
    }
}
