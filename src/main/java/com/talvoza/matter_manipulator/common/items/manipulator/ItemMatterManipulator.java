/*
 * The manipulator item. Its state (the config) is kept as JSON in the stack's NBT beside its
 * charge. Using the item starts the build or move that its place mode names on the shared work
 * scheduler; each tick of use gives that work a new placing budget, and letting go finishes it.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.common.building.fsm.FSMBuild;
import com.talvoza.matter_manipulator.common.building.fsm.FSMMove;
import com.talvoza.matter_manipulator.common.hooks.MMTickHandler;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.scheduler.ISchedulable;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class ItemMatterManipulator extends Item {

    /**
     * Capabilities: laying cables, removing blocks in the way, and configuring blocks that are
     * already in place.
     */
    public static final long ALLOW_CABLES = 1, ALLOW_REMOVING = 1 << 1, ALLOW_CONFIGURING = 1 << 2;

    public enum ManipulatorTier {

        TIER_0(32, 16, 0),
        TIER_1(64, 32, ALLOW_REMOVING),
        TIER_2(128, 64, ALLOW_REMOVING | ALLOW_CONFIGURING),
        TIER_3(-1, 256, ALLOW_REMOVING | ALLOW_CONFIGURING | ALLOW_CABLES);

        /**
         * How far from the player blocks may be placed; -1 for no limit.
         */
        public final int maxRange;
        /**
         * How many blocks one tick of use may place or move.
         */
        public final int placeSpeed;
        public final long capabilities;

        ManipulatorTier(int maxRange, int placeSpeed, long capabilities) {
            this.maxRange = maxRange;
            this.placeSpeed = placeSpeed;
            this.capabilities = capabilities;
        }
    }

    /**
     * The build or move that each player's use started, until it is let go.
     */
    private static final Map<EntityPlayer, ISchedulable> ACTIVE = new WeakHashMap<>();

    /**
     * Claims the errors of the manipulators' own builds and moves: their player is told, the error
     * is logged, and the work finishes, so extracted items go back.
     */
    public static final BiPredicate<ISchedulable, Throwable> SCHEDULER_ERROR_HANDLER = (worker, error) -> {
        EntityPlayer player;
        if (worker instanceof FSMBuild build) {
            player = build.player;
            build.finishBuild();
        } else if (worker instanceof FSMMove move) {
            player = move.player;
            move.finishMove();
        } else {
            return false;
        }
        ACTIVE.remove(player, worker);
        MMUtils.sendErrorToPlayer(player, "mm.info.error.build_failed", String.valueOf(error));
        MMMod.LOG.error("A manipulator's build failed", error);
        return true;
    };

    private static final Gson GSON = new GsonBuilder()
        .registerTypeHierarchyAdapter(Block.class, new RegistryAdapter<Block>(Block.field_149771_c))
        .registerTypeHierarchyAdapter(Item.class, new RegistryAdapter<Item>(Item.field_150901_e))
        .create();

    public final ManipulatorTier tier;

    public ItemMatterManipulator(ManipulatorTier tier) {
        super("itemMatterManipulator" + tier.ordinal());
        this.tier = tier;
        this.maxStackSize = 1;
    }

    public static MMState getState(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        MMState state = tag != null && tag.func_74764_b("state")
            ? GSON.fromJson(tag.func_74779_i("state"), MMState.class)
            : new MMState();
        if (stack.func_77973_b() instanceof ItemMatterManipulator manipulator) {
            state.capabilities = manipulator.tier.capabilities;
        }
        return state;
    }

    public static void setState(ItemStack stack, MMState state) {
        getTag(stack).func_74778_a("state", GSON.toJson(state));
    }

    public static double getCharge(ItemStack stack) {
        return stack.func_77978_p() == null ? 0 : stack.func_77978_p().func_74769_h("charge");
    }

    public static void setCharge(ItemStack stack, double charge) {
        getTag(stack).func_74780_a("charge", charge);
    }

    private static NBTTagCompound getTag(ItemStack stack) {
        if (stack.func_77978_p() == null) stack.func_77982_d(new NBTTagCompound());
        return stack.func_77978_p();
    }

    /**
     * Starting to use the item starts its work; work that the player's last use left running is
     * finished first. Only the server's use starts work, and cables need the tier's capability.
     */
    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (world.field_72995_K) return stack;
        stopWork(player);
        MMState state = getState(stack);
        if (state.config.placeMode == MMState.PlaceMode.CABLES && !state.hasCap(ALLOW_CABLES)) return stack;
        ISchedulable work = state.config.placeMode == MMState.PlaceMode.MOVING
            ? new FSMMove(state, player, stack, tier)
            : new FSMBuild(state, player, stack, tier);
        ACTIVE.put(player, work);
        MMTickHandler.getScheduler().scheduleWork(work);
        player.func_71008_a(stack, func_77626_a(stack));
        return stack;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 72000;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {
        ISchedulable work = ACTIVE.get(player);
        if (work instanceof FSMBuild build) {
            build.resetBudget();
        } else if (work instanceof FSMMove move) {
            move.resetBudget();
        }
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int itemInUseCount) {
        stopWork(player);
    }

    private static void stopWork(EntityPlayer player) {
        ISchedulable work = ACTIVE.remove(player);
        if (work instanceof FSMBuild build) {
            build.finishBuild();
        } else if (work instanceof FSMMove move) {
            move.finishMove();
        }
        if (work != null && work.getScheduler() != null) {
            work.getScheduler().removeWork(work);
        }
    }

    /**
     * Writes blocks and items by their registry names.
     */
    private static class RegistryAdapter<T> extends TypeAdapter<T> {

        private final RegistryNamespaced registry;

        RegistryAdapter(RegistryNamespaced registry) {
            this.registry = registry;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.value(value == null ? null : registry.func_148750_c(value));
        }

        @SuppressWarnings("unchecked")
        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return (T) registry.func_82594_a(in.nextString());
        }
    }
}
