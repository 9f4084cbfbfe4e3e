/*
 * FSMSort, driven by a WorkScheduler until done, sorts lists of every size class (empty, one
 * run, just over one or two runs, more than one batch) and keeps equal keys in input order.
 */
package com.talvoza.matter_manipulator.common.utils.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class FSMSortTest {

    record Item(int key, int index) {}

    @ParameterizedTest
    @ValueSource(ints = { 0, 16, 17, 32, 33, 5000, 40_000 })
    void sortsStably(int size) throws Throwable {
        Random random = new Random(size);
        List<Item> items = new ArrayList<>();
        // Few distinct keys, so most elements tie with others.
        for (int i = 0; i < size; i++) items.add(new Item(random.nextInt(Math.max(1, size / 8)), i));
        List<Item> expected = new ArrayList<>(items);
        expected.sort(Comparator.comparingInt(Item::key));

        FSMSort<Item> sort = new FSMSort<>(items, Comparator.comparingInt(Item::key));
        WorkScheduler scheduler = new WorkScheduler(0);
        scheduler.scheduleWork(sort);
        for (long tick = 1; tick < 100 && scheduler.iterator().hasNext(); tick++) scheduler.tryDoWork(tick);

        assertFalse(sort.hasWork());
        assertEquals(expected, items);
    }
}
