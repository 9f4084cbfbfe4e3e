/*
 * A weighted list of block specs: a spec listed twice is picked twice as often. The geometry and
 * exchange analyzers pick from it with their seeded generator, and the exchange whitelist checks
 * membership.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockSpecList {

    public List<BlockSpec> specs = new ArrayList<>();

    public BlockSpecList() {}

    public BlockSpecList(BlockSpec... specs) {
        this.specs.addAll(List.of(specs));
    }

    /**
     * An empty list places air.
     */
    public ImmutableBlockSpec get(Random rng) {
        if (specs.isEmpty()) return BlockSpec.AIR;
        return specs.get(rng.nextInt(specs.size()));
    }

    public boolean contains(ImmutableBlockSpec spec) {
        return specs.contains(spec);
    }

    public boolean containsEquivalent(ImmutableBlockSpec spec) {
        for (BlockSpec s : specs) {
            if (s.isEquivalent(spec)) return true;
        }
        return false;
    }


    /**
     * By value, so MMConfig.hashCode seeds equal configs alike.
     */
    @Override
    public int hashCode() {
        return specs.hashCode();
    }
}
