/*
 * The world tick runs the shared scheduler once per END tick while enabled, carries workers
 * and error handlers over to a new scheduler when the budget setting changes, and logs errors
 * that no handler claims instead of throwing them.
 */
package com.talvoza.matter_manipulator.common.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talvoza.matter_manipulator.GlobalMMConfig;
import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.utils.scheduler.ISchedulable;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;

import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The scheduler and both config settings are static and shared, so every test restores them before
 * and after itself.
 */
class MMTickHandlerTest {

    /** Does one step per call and then yields, so each tick advances it by exactly one. */
    static class Worker implements ISchedulable {

        /**
         * Counts only doWork calls that got past the error check.
         */
        int steps;
        /**
         * When set, doWork throws it before counting a step.
         */
        RuntimeException error;
        /**
         * Set in onScheduled, so a test can see which scheduler the worker was moved to.
         */
        WorkScheduler scheduler;

        @Override
        public boolean hasWork() {
            // One hundred steps is far more than any test runs, so the worker never stops for lack
            // of work here.
            return steps < 100;
        }

        @Override
        public boolean doWork(long tick) {
            if (error != null) throw error;
            steps++;
            // Returning false is the yield the class comment names; the tests rely on it for
            // exactly one step per END tick.
            return false;
        }

        @Override
        public WorkScheduler getScheduler() {
            return scheduler;
        }

        @Override
        public void onScheduled(WorkScheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void onUnscheduled() {}
    }

    /**
     * Captured when the test instance is made, before any test changes them, so reset can put them
     * back.
     */
    private final long budget = GlobalMMConfig.BuildingConfig.schedulerBudgetMicros;
    private final boolean enabled = GlobalMMConfig.BuildingConfig.useWorkScheduler;

    /**
     * Drops the shared scheduler so the next getScheduler starts fresh with the current budget,
     * then restores both settings.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        MMTickHandler.resetScheduler();
        GlobalMMConfig.BuildingConfig.schedulerBudgetMicros = budget;
        GlobalMMConfig.BuildingConfig.useWorkScheduler = enabled;
    }

    private static void tick(TickEvent.Phase phase) {
        // Each tick is a new server tick, so the scheduler's per-tick budget starts afresh.
        MinecraftServer.func_71276_C().field_71315_w++;
        // The event carries a null world; the handler's behaviour here depends only on the phase.
        MMTickHandler.onWorldTick(new TickEvent.WorldTickEvent(null, phase));
    }

    @Test
    void workAdvancesOnEndTicksOnlyWhileEnabled() {
        // A tick before anyone asked for the scheduler must not create one with the old budget.
        GlobalMMConfig.BuildingConfig.schedulerBudgetMicros = 1_234;
        // If this tick created the scheduler, it would carry 1,234 and the budget check below
        // would fail.
        tick(TickEvent.Phase.END);
        GlobalMMConfig.BuildingConfig.schedulerBudgetMicros = budget;
        Worker worker = new Worker();
        // This is the first request after reset, so the scheduler must be built with the restored
        // budget.
        MMTickHandler.getScheduler().scheduleWork(worker);
        assertEquals(budget, MMTickHandler.getScheduler().budgetMicros);

        tick(TickEvent.Phase.END);
        tick(TickEvent.Phase.END);
        tick(TickEvent.Phase.START);
        // Two END ticks give two steps; the START tick adds none.
        assertEquals(2, worker.steps);

        // With the scheduler switched off, an END tick must leave the worker at two steps.
        GlobalMMConfig.BuildingConfig.useWorkScheduler = false;
        tick(TickEvent.Phase.END);
        assertEquals(2, worker.steps);
    }

    @Test
    void useOnTheClientsWorldSchedulesNoWork() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        // Sets field_72995_K on the host's world, which the test name treats as the client's
        // world.
        host.world.field_72995_K = true;
        // Calls func_77659_a on the item from func_77973_b directly rather than through host.use.
        host.manipulator.func_77973_b().func_77659_a(host.manipulator, host.world, host.player);
        assertFalse(MMTickHandler.getScheduler().iterator().hasNext());
    }

    @Test
    void budgetChangeMovesWorkersAndHandlersToANewScheduler() {
        WorkScheduler old = MMTickHandler.getScheduler();
        Worker worker = new Worker();
        old.scheduleWork(worker);
        // Claims every error; the move must keep this exact object.
        BiPredicate<ISchedulable, Throwable> handler = (w, t) -> true;
        old.addErrorHandler(handler);

        // A budget 1,000 above the original makes the next END tick see a changed setting.
        GlobalMMConfig.BuildingConfig.schedulerBudgetMicros = budget + 1_000;
        tick(TickEvent.Phase.END);
        WorkScheduler moved = MMTickHandler.getScheduler();
        assertNotSame(old, moved);
        assertEquals(budget + 1_000, moved.budgetMicros);
        // The worker must have been told of the new scheduler through onScheduled.
        assertSame(moved, worker.getScheduler());
        // One step in the same tick that moved it, so the move happens before that tick's work
        // runs.
        assertEquals(1, worker.steps);
        assertFalse(old.iterator().hasNext());
        Set<BiPredicate<ISchedulable, Throwable>> handlers = new HashSet<>();
        moved.errorHandlerIterator().forEachRemaining(handlers::add);
        // The item's handler is present too although the test added only its own, and no other
        // handler is.
        assertEquals(Set.of(ItemMatterManipulator.SCHEDULER_ERROR_HANDLER, handler), handlers);
    }

    @Test
    void unclaimedErrorIsLoggedNotThrown() {
        List<LogEvent> logged = new ArrayList<>();
        // Stores an immutable copy of every event it receives so the list stays valid after
        // logging returns.
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.toImmutable());
            }
        };
        appender.start();
        // addAppender belongs to the log4j core Logger, so MMMod.LOG must be one for this cast.
        Logger log = (Logger) MMMod.LOG;
        log.addAppender(appender);
        // The finally removes the appender even when an assertion fails, so later tests don't feed
        // this list.
        try {
            Worker worker = new Worker();
            worker.error = new IllegalStateException("boom");
            MMTickHandler.getScheduler().scheduleWork(worker);
            // The worker throws on its first step, during this tick.
            tick(TickEvent.Phase.END);

            // Exactly one event, carrying the very exception object that was thrown.
            assertEquals(1, logged.size());
            assertSame(worker.error, logged.get(0).getThrown());
            // The failed worker is dropped from the scheduler as well as logged.
            assertFalse(MMTickHandler.getScheduler().iterator().hasNext());
        } finally {
            log.removeAppender(appender);
        }
    }
}
