/*
 * Sorts a list in place with a bottom-up merge sort split into FSM steps, so each scheduler call
 * does a bounded amount of work. It first insertion-sorts runs of 16 elements. It then runs merge
 * passes that double the run length, alternating between the input list and a scratch list of the
 * same size. Each state's event does the work and its transitions check that the event has run, so
 * each state takes at least two doWork calls. If the last pass wrote to the scratch list, the
 * result is copied back into elements.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FSMSort<T> extends FSM<FSMSort.State, FSMSort<T>> {

    public enum State {

        INIT_SORT, SMALL_RUN, INIT_PASS, PROCESS_PASS, COMPLETE_PASS, COMPLETE_SORT, FINISH;

        /**
         * These are string constants because annotation values must be compile-time constants;
         * each must match its enum constant's name exactly.
         */
        public static class NAMES {

            public static final String INIT_SORT = "INIT_SORT";
            public static final String SMALL_RUN = "SMALL_RUN";
            public static final String INIT_PASS = "INIT_PASS";
            public static final String PROCESS_PASS = "PROCESS_PASS";
            public static final String COMPLETE_PASS = "COMPLETE_PASS";
            public static final String COMPLETE_SORT = "COMPLETE_SORT";
            public static final String FINISH = "FINISH";
        }
    }

    public final List<T> elements;

    /**
     * Caps the work per event call. In PROCESS_PASS this is one written element per iteration; in
     * SMALL_RUN the counter moves a whole run at a time, so about 1024 runs are sorted per call.
     */
    public static final int BATCH_SIZE = 1 << 14;
    /**
     * An exponent, not a length: runs hold 2^4 = 16 elements.
     */
    public static final int SMALL_RUN = 4;

    public final Comparator<T> comparator;

    /**
     * Stays -1 until initSort runs, which keeps both INIT_SORT transitions false on the first
     * call.
     */
    protected int totalPass = -1;
    protected int pass;
    protected List<T> source;
    protected List<T> dest;
    protected int index;
    protected int partitionSize;
    protected int partitionIndex;
    protected int actualPartitionSize;
    protected int partitionOffset;
    protected int left, right;

    public FSMSort(final List<T> elements, final Comparator<T> comparator) {
        super(State.INIT_SORT, State.FINISH);
        this.elements = elements;
        this.comparator = comparator;
    }

    @Event(State.NAMES.INIT_SORT)
    protected boolean initSort() {
        if (elements.size() <= 1) {
            totalPass = 0;
            return true;
        }
        // Number of merge passes needed after the initial insertion-sorted runs of 2^SMALL_RUN elements
        totalPass = 28 - Integer.numberOfLeadingZeros(elements.size() - 1);
        // Example: for 40 elements, 39 has 26 leading zeros, giving 2 passes (runs of 16 become
        // 32, then 64). For 16 or fewer elements the value is 0 or negative and is clamped to 0.
        totalPass = Math.max(0, totalPass);
        this.pass = 0;
        this.index = 0;
        // Without merge passes no scratch list is needed.
        this.source = totalPass > 0 ? new ArrayList<>(Collections.nCopies(elements.size(), null)) : null;
        this.dest = elements;

        return true;
    }

    @Transition(from = State.NAMES.INIT_SORT, to = State.NAMES.SMALL_RUN)
    protected boolean initializedSort() {
        return totalPass >= 0 && elements.size() > 1;
    }

    @Transition(from = State.NAMES.INIT_SORT, to = State.NAMES.FINISH)
    protected boolean finishedInitializedSort() {
        return totalPass == 0 && elements.size() <= 1;
    }

    @Event(State.NAMES.SMALL_RUN)
    protected boolean smallRun() {
        // Insertion sort in small runs
        int smallRunSize = (int) Math.pow(2, SMALL_RUN);
        // index resumes where the last call stopped, so each run is sorted once across calls.
        for (int i = 0; i < BATCH_SIZE && index < elements.size(); i += smallRunSize) {
            int runEnd = Math.min(index + smallRunSize, elements.size());
            for (int j = index + 1; j < runEnd; j++) {
                T e = elements.get(j);
                int k = j - 1;
                // The strict > keeps equal elements in their original order.
                while (k >= index && comparator.compare(elements.get(k), e) > 0) {
                    elements.set(k + 1, elements.get(k));
                    k--;
                }
                elements.set(k + 1, e);
            }
            index = runEnd;
        }

        return true;
    }

    @Transition(from = State.NAMES.SMALL_RUN, to = State.NAMES.INIT_PASS)
    protected boolean completedSmallRun() {
        return index >= elements.size() && totalPass > 0;
    }

    @Transition(from = State.NAMES.SMALL_RUN, to = State.NAMES.FINISH)
    protected boolean finishedSmallRun() {
        return index >= elements.size() && totalPass == 0;
    }

    @Event(State.NAMES.INIT_PASS)
    protected boolean initPass() {
        index = 0;
        // Half the merged block size: pass 0 merges pairs of 16-element runs into blocks of 32.
        partitionSize = 1 << (pass + SMALL_RUN);

        partitionIndex = 0;
        actualPartitionSize = 0;
        partitionOffset = 0;
        left = 0;
        right = 0;

        // Swap the source and destination
        List<T> d = dest;
        // On pass 0 the merge reads elements and writes the scratch list; later passes read what
        // the previous pass wrote.
        dest = source;
        source = d;

        return true;
    }

    @Transition(from = State.NAMES.INIT_PASS, to = State.NAMES.PROCESS_PASS)
    protected boolean initializedPass() {
        // partitionSize is 0 until initPass runs, both at the start and after completePass, so
        // this transition waits for the event.
        return index == 0 && partitionIndex == 0 && partitionSize != 0;
    }

    @Event(State.NAMES.PROCESS_PASS)
    protected boolean processPass() {
        for (int i = 0; i < BATCH_SIZE; i++) {

            if (index >= elements.size()) {
                return true;
            }
            // The current partition has been merged, so move on to the next one
            if (left + right >= actualPartitionSize) {
                // Example: with 40 elements and partitionSize 16, partition 1 starts at offset 32
                // and holds min(64, 40) - 32 = 8 elements.
                partitionOffset = partitionSize * 2 * partitionIndex;
                actualPartitionSize = partitionSize * 2 * (partitionIndex + 1);
                // Trim the last partition; we're never guaranteed that the elements size is a power of two
                actualPartitionSize = Math.min(actualPartitionSize, elements.size());
                actualPartitionSize -= partitionOffset;
                left = 0;
                right = 0;
                partitionIndex++;
            }

            // Merge the left and right halves of the partition
            boolean hasLeft = left < partitionSize;
            boolean hasRight = right + partitionSize < actualPartitionSize;
            if (hasLeft && hasRight) {
                T leftElement = source.get(left + partitionOffset);
                T rightElement = source.get(right + partitionSize + partitionOffset);
                // Taking the left element on ties keeps the merge stable.
                if (comparator.compare(leftElement, rightElement) > 0) {
                    dest.set(index, rightElement);
                    right++;
                } else {
                    dest.set(index, leftElement);
                    left++;
                }
            } else {
                if (hasLeft) {
                    dest.set(index, source.get(left + partitionOffset));
                    left++;
                } else if (hasRight) {
                    dest.set(index, source.get(right + partitionSize + partitionOffset));
                    right++;
                }
            }
            index++;
        }

        return true;
    }

    @Transition(from = State.NAMES.PROCESS_PASS, to = State.NAMES.COMPLETE_PASS)
    protected boolean passProcessed() {
        return index >= elements.size();
    }

    @Event(State.NAMES.COMPLETE_PASS)
    protected boolean completePass() {
        pass++;
        // Zeroing partitionSize marks that this event ran, which both COMPLETE_PASS transitions
        // require.
        partitionSize = 0;
        return true;
    }

    @Transition(from = State.NAMES.COMPLETE_PASS, to = State.NAMES.INIT_PASS)
    protected boolean nextPass() {
        return partitionSize == 0 && pass < totalPass;
    }

    @Transition(from = State.NAMES.COMPLETE_PASS, to = State.NAMES.COMPLETE_SORT)
    protected boolean completed() {
        return partitionSize == 0 && pass == totalPass;
    }

    @Event(State.NAMES.COMPLETE_SORT)
    protected boolean completeSort() {
        // After an odd number of passes the sorted data sits in the scratch list and is copied
        // back; after an even number it is already in elements.
        if (elements != dest) {
            Collections.copy(elements, dest);
        }
        this.dest = null;

        return true;
    }

    @Transition(from = State.NAMES.COMPLETE_SORT, to = State.NAMES.FINISH)
    protected boolean finished() {
        return dest == null;
    }
}
