/*
 * FSM drives annotated events and transitions: a state's events run in the call that enters
 * it, one transition is taken per call, pausing stops both, and a misspelled state name fails
 * construction.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FSMTest {

    enum State { A, B, C, DONE }

    static class Machine extends FSM<State, Machine> {

        final List<String> log = new ArrayList<>();
        boolean leaveA;

        Machine() {
            super(State.A, State.DONE);
        }

        @Event("A")
        boolean inA() {
            log.add("A");
            return true;
        }

        @Event("B")
        boolean inB() {
            log.add("B");
            return false;
        }

        @Transition(from = "A", to = "B")
        boolean aToB() {
            return leaveA;
        }

        @Transition(from = "B", to = "C")
        boolean bToC() {
            return true;
        }

        @Transition(from = "C", to = "DONE")
        boolean cToDone() {
            return true;
        }
    }

    static class Misspelled extends FSM<State, Misspelled> {

        Misspelled() {
            super(State.A, State.DONE);
        }

        @Event("b")
        boolean inB() {
            return true;
        }
    }

    @Test
    void runsEventsOfTheEnteredStateAndOneTransitionPerCall() throws Throwable {
        Machine machine = new Machine();
        List<State> changes = new ArrayList<>();
        machine.onStateChange(m -> changes.add(m.getCurrentState()));

        assertTrue(machine.doWork(1));
        assertEquals(List.of("A"), machine.log);

        machine.leaveA = true;
        // Entering B runs B's event in the same call, and A's event no longer runs.
        assertFalse(machine.doWork(2));
        assertEquals(List.of("A", "B"), machine.log);
        assertEquals(State.B, machine.getCurrentState());

        // B -> C and C -> DONE are both open, but each call takes only one of them.
        machine.doWork(3);
        assertEquals(State.C, machine.getCurrentState());
        assertTrue(machine.hasWork());
        machine.doWork(4);
        assertEquals(State.DONE, machine.getCurrentState());
        assertFalse(machine.hasWork());
        assertFalse(machine.doWork(5));
        assertEquals(List.of(State.B, State.C, State.DONE), changes);
    }

    @Test
    void pauseStopsEventsAndTransitions() throws Throwable {
        Machine machine = new Machine();
        machine.leaveA = true;
        machine.pause();
        assertFalse(machine.doWork(1));
        assertEquals(State.A, machine.getCurrentState());
        assertTrue(machine.log.isEmpty());

        machine.resume();
        machine.doWork(2);
        assertEquals(State.B, machine.getCurrentState());
        assertEquals(List.of("B"), machine.log);

        // A listener that pauses on entering a state keeps that state's events from running.
        Machine paused = new Machine();
        paused.leaveA = true;
        paused.onStateChange(FSM::pause);
        assertFalse(paused.doWork(1));
        assertEquals(State.B, paused.getCurrentState());
        assertTrue(paused.log.isEmpty());
    }

    @Test
    void unknownStateNameFailsConstruction() {
        assertThrows(IllegalArgumentException.class, Misspelled::new);
    }
}
