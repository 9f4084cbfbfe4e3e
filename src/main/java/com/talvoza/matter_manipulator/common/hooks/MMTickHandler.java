/*
 * Runs the shared WorkScheduler at the end of each world tick, creating it lazily with the
 * configured microsecond budget and the manipulator's error handler. budgetMicros is final, so a
 * changed budget setting is applied by building a new scheduler and moving every handler and
 * worker over to it.
 */
package com.talvoza.matter_manipulator.common.hooks;

import com.gtnewhorizon.gtnhlib.eventbus.EventBusSubscriber;
import com.talvoza.matter_manipulator.GlobalMMConfig;
import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.server.MinecraftServer;

@EventBusSubscriber
public class MMTickHandler {

    private static WorkScheduler SCHEDULER;

    public static WorkScheduler getScheduler() {
        if (SCHEDULER == null) {
            SCHEDULER = new WorkScheduler(GlobalMMConfig.BuildingConfig.schedulerBudgetMicros);
            SCHEDULER.addErrorHandler(ItemMatterManipulator.SCHEDULER_ERROR_HANDLER);
        }

        return SCHEDULER;
    }

    public static void resetScheduler() {
        // Workers in the dropped scheduler are not unscheduled.
        SCHEDULER = null;
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!GlobalMMConfig.BuildingConfig.useWorkScheduler) return;
        // The tick never creates the scheduler, so work starts only after something has called
        // getScheduler.
        if (SCHEDULER == null) return;

        if (SCHEDULER.budgetMicros != GlobalMMConfig.BuildingConfig.schedulerBudgetMicros) {
            // Change in budget size, create a new scheduler and move work over

            WorkScheduler newScheduler = new WorkScheduler(GlobalMMConfig.BuildingConfig.schedulerBudgetMicros);

            SCHEDULER.errorHandlerIterator().forEachRemaining(newScheduler::addErrorHandler);
            // scheduleWork removes each worker from the old scheduler, so the worker gets
            // onUnscheduled before onScheduled with the new one.
            SCHEDULER.iterator().forEachRemaining(newScheduler::scheduleWork);

            SCHEDULER = newScheduler;
        }

        // Note that JVM Errors are not Exceptions, so this catches Exception and Error
        try {
            SCHEDULER.tryDoWork(MinecraftServer.func_71276_C().func_71259_af());
        } catch (Throwable t) {
            // Errors that no handler claimed are logged here, so the tick event itself does not
            // fail.
            MMMod.LOG.error("Unhandled worker exception", t);
        }
    }
}
