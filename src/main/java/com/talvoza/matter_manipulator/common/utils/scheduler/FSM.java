/*
 * Drives a state machine whose states are an enum and whose behaviour comes from annotated boolean
 * methods on the subclass. On construction, the class hierarchy is scanned once per class and
 * cached in a ClassValue. Each annotated method is filed by state ordinal into per-state event and
 * transition lists. Every doWork call first tries the current state's transitions, then notifies
 * state-change listeners if the state moved, then runs all events of the now-current state. So a
 * state's events first run in the same call that enters it, and leaving it needs a later call. The
 * machine reports work until it reaches the final state, and pausing stops both steps.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import it.unimi.dsi.fastutil.Pair;
import it.unimi.dsi.fastutil.ints.IntReferenceImmutablePair;
import it.unimi.dsi.fastutil.objects.ReferenceReferenceImmutablePair;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A finite state machine that is run by a {@link WorkScheduler}.
 *
 * Methods annotated with {@link Transition} are checked first each time the FSM does work; the first one for the
 * current state that returns true moves the FSM to its target state. Afterwards every method annotated with
 * {@link Event} for the (possibly new) current state is run.
 *
 * @param <S> The enum that specifies the FSM states
 * @param <T> The type of the actual FSM; you should pass the types of your resulting class here
 */
public abstract class FSM<S extends Enum<S>, T extends FSM<S, T>> implements ISchedulable, IPausable {

    /**
     * An event. Event methods are run every time the FSM does work while it is in the named state.
     *
     * Event methods must not have parameters and must return boolean.
     *
     * @returns True if the FSM wants to keep working, false otherwise.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Event {
        /**
         * Name of the state, matched exactly against the enum constant's name(); an unknown name
         * makes the FSM constructor throw.
         */
        String value();
    }

    /**
     * A transition. Transition methods decide whether the FSM moves from one state to another.
     *
     * Transition methods must not have parameters and must return boolean.
     *
     * @returns True if the FSM should move to the target state, false otherwise.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Transition {
        /**
         * The source state
         */
        String from();

        /**
         * The target state
         */
        String to();
    }

    /**
     * Turns reflected methods into handles; access checks are skipped because each method is made
     * accessible first.
     */
    private static final MethodHandles.Lookup          LOOKUP             = MethodHandles.lookup();
    /**
     * Per-class cache of (state name, handle) events and ((from, to), handle) transitions for
     * methods declared directly on that class. The reflection runs once per class, not once per
     * instance.
     */
    private static final ClassValue<Pair<List<Pair<String, MethodHandle>>, List<Pair<Pair<String, String>, MethodHandle>>>> EVENTS_AND_TRANSITIONS = new ClassValue<>() {

        @Override
        protected Pair<List<Pair<String, MethodHandle>>, List<Pair<Pair<String, String>, MethodHandle>>> computeValue(
            @NotNull final Class<?> type) {
            List<Pair<String, MethodHandle>> events = new ArrayList<>();
            List<Pair<Pair<String, String>, MethodHandle>> transitions = new ArrayList<>();

            // getDeclaredMethods returns only this class's own methods, in no particular order;
            // superclasses are covered by discoverStateMethods walking up the hierarchy.
            for (Method method : type.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                Transition transition = method.getAnnotation(Transition.class);

                if (event != null || transition != null) {
                    if (event != null && transition != null) {
                        throw new IllegalArgumentException(
                            "FSM method cannot be both an event and a transition: " + method);
                    }

                    if (method.getReturnType() != boolean.class || method.getParameterCount() != 0) {
                        throw new IllegalArgumentException(
                            "FSM methods must take no arguments and return boolean: " + method);
                    }

                    try {
                        method.setAccessible(true);
                        MethodHandle methodHandle = LOOKUP.unreflect(method);
                        // Adapting the receiver to FSM makes every handle exactly (FSM)boolean,
                        // which is the type that invokeExact(this) is called with inside FSM.
                        // Without this, invokeExact would throw WrongMethodTypeException.
                        methodHandle = methodHandle.asType(MethodType.methodType(boolean.class, FSM.class));

                        if (event != null) {
                            events.add(ReferenceReferenceImmutablePair.of(event.value(), methodHandle));
                        } else {
                            transitions.add(
                                ReferenceReferenceImmutablePair
                                    .of(ReferenceReferenceImmutablePair.of(transition.from(), transition.to()), methodHandle));
                        }
                    } catch (Throwable t) {
                        throw new ExceptionInInitializerError(t);
                    }
                }
            }

            return ReferenceReferenceImmutablePair.of(events, transitions);
        }
    };

    private long                                                      lastWorkingTick;
    /**
     * Set to currentState at the start of each working call, so it equals currentState whenever
     * that call made no transition.
     */
    private S                                                         previousState;
    private S                                                         currentState;
    private boolean                                                   paused;
    /**
     * Scheduler from the last onScheduled call; onUnscheduled leaves it set.
     */
    private WorkScheduler                                             scheduler;

    private final S                                                   initialState;
    private final S                                                   finalState;
    /**
     * Called in registration order with this FSM after each doWork call whose transition changed
     * the state.
     */
    protected final List<Consumer<T>>                                 stateChangeListeners;
    protected final S[]                                               stateValues;
    /**
     * Indexed by state ordinal; an entry stays null when no event names that state.
     */
    protected final List<MethodHandle>[]                              stateEvents;
    /**
     * Indexed by source ordinal; each pair holds the target ordinal and the transition handle, in
     * discovery order.
     */
    protected final List<IntReferenceImmutablePair<MethodHandle>>[]   stateTransitions;

    @SuppressWarnings("unchecked")
    protected FSM(final S initialState, final S finalState) {
        this.initialState = initialState;
        this.finalState = finalState;
        currentState = initialState;
        stateChangeListeners = new ArrayList<>();
        // The array sizes and ordinals come from the initial state's enum, so initialState must
        // not be null.
        stateValues = (S[]) initialState.getDeclaringClass().getEnumConstants();
        stateEvents = (List<MethodHandle>[]) new List<?>[stateValues.length];
        stateTransitions = (List<IntReferenceImmutablePair<MethodHandle>>[]) new List<?>[stateValues.length];

        discoverStateMethods();
    }

    public long getLastWorkingTick() {
        return lastWorkingTick;
    }

    public S getPreviousState() {
        return previousState;
    }

    public S getCurrentState() {
        return currentState;
    }

    public S getInitialState() {
        return initialState;
    }

    public S getFinalState() {
        return finalState;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void onScheduled(WorkScheduler scheduler) {
        if (this.scheduler != scheduler) {
            this.scheduler = scheduler;
        }
    }

    @Override
    public void onUnscheduled() {}

    protected void unscheduleChild(ISchedulable child) {
        // A child with no work is skipped; the scheduler removes such workers when it next reaches
        // them.
        if (child == null || !child.hasWork()) {
            return;
        }

        WorkScheduler scheduler = child.getScheduler();
        if (scheduler != null) {
            scheduler.removeWork(child);
        }
    }

    @Override
    public WorkScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean hasWork() {
        return currentState != finalState;
    }

    @Override
    public boolean doWork(long tick) throws Throwable {
        if (!hasWork()) {
            return false;
        }

        if (isPaused()) {
            return false;
        }

        lastWorkingTick = tick;
        // Recorded before the transitions run, so listeners can compare it with getCurrentState.
        previousState = currentState;

        processStateTransitions();

        if (previousState != currentState) {
            notifyStateChangeListeners();
        }

        // A state-change listener may have paused the machine; checking again skips this call's
        // events in that case.
        if (isPaused()) {
            return false;
        }

        // The scheduler reads this result as keep: false ends this worker's slice for the current
        // round, even while it still has work.
        return processStateEvents();
    }

    protected void processStateTransitions() throws Throwable {
        List<IntReferenceImmutablePair<MethodHandle>> transitions =
            stateTransitions[currentState.ordinal()];

        if (transitions == null) {
            return;
        }

        for (IntReferenceImmutablePair<MethodHandle> transition : transitions) {
            // The first true transition wins. Subclass transitions come before inherited ones, and
            // the order within one class is not fixed, so at most one transition out of a state
            // should be true at a time.
            boolean enabled = (boolean) transition.right().invokeExact(this);

            if (enabled) {
                currentState = stateValues[transition.leftInt()];
                // Only one transition is taken per call; passing through several states takes
                // several calls.
                return;
            }
        }
    }

    protected boolean processStateEvents() throws Throwable {
        List<MethodHandle> events = stateEvents[currentState.ordinal()];
        // A state with no events reports false, so the scheduler moves on to other workers.
        if (events == null || events.isEmpty()) {
            return false;
        }

        boolean keep = false;
        for (MethodHandle event : events) {
            boolean keepThis = (boolean) event.invokeExact(this);
            // Every event runs even after one returns true; the machine keeps working if any of
            // them returns true.
            keep |= keepThis;
        }
        return keep;
    }

    public void onStateChange(Consumer<T> listener) {
        stateChangeListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    protected void notifyStateChangeListeners() {
        for (Consumer<T> listener : stateChangeListeners) {
            listener.accept((T) this);
        }
    }

    @SuppressWarnings("unchecked")
    protected void discoverStateMethods() {
        // Walks from the concrete class up to FSM but stops before it, so annotated methods of
        // intermediate classes are found too.
        for (Class<?> type = getClass(); type != FSM.class && type != null; type = type.getSuperclass()) {

            final Pair<List<Pair<String, MethodHandle>>, List<Pair<Pair<String, String>, MethodHandle>>> eventsAndTransitions =
                EVENTS_AND_TRANSITIONS.get(type);

            final List<Pair<String, MethodHandle>> events = eventsAndTransitions.left();
            final List<Pair<Pair<String, String>, MethodHandle>> transitions = eventsAndTransitions.right();

            for (var event : events) {
                // Names are resolved here, so a misspelled state in an annotation fails during
                // construction.
                final int state = stateOrdinal(event.left());
                if (stateEvents[state] == null) {
                    stateEvents[state] = new ArrayList<>();
                }
                stateEvents[state].add(event.right());
            }

            for (var transition : transitions) {
                final int fromState = stateOrdinal(transition.left().left());
                final int toState = stateOrdinal(transition.left().right());

                if (stateTransitions[fromState] == null) {
                    stateTransitions[fromState] = new ArrayList<>();
                }

                stateTransitions[fromState]
                    .add(IntReferenceImmutablePair.of(toState, transition.right()));
            }
        }
    }

    protected int stateOrdinal(final String name) {
        for (S state : stateValues) {
            if (state.name()
                .equals(name)) {
                return state.ordinal();
            }
        }
        throw new IllegalArgumentException("Unknown FSM state: " + name);
    }
}
