/*
 * Runs one matter-manipulator build as a state machine on a WorkScheduler. It first schedules an
 * FSMAnalyzer child to collect PendingBlocks, then loops. Each loop pulls blocks off a pending
 * queue into a batch of equivalent blocks, extracts the items for the whole batch in one request,
 * places the batch block by block and hands leftovers back to the player. Blocks that cannot be
 * placed yet are rotated to the back of the queue, and a full rotation without progress is
 * reported to the player. Counters such as placeBudget, shuffledWithoutProgress and placeOperation
 * carry decisions from one state handler to the next. When AE2 is loaded, interfaces whose copies
 * became P2P outputs have their source side turned into a P2P input after each batch.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import appeng.api.implementations.tiles.ISegmentedInventory;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.PartItemStack;
import appeng.me.GridAccessException;
import appeng.parts.AEBasePart;
import appeng.parts.p2p.PartP2PTunnel;
import appeng.util.SettingsFrom;

import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentItemName;
import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentNumber;
import com.gtnewhorizon.gtnhlib.util.CoordinatePacker;
import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.building.AEAnalysisResult;
import com.talvoza.matter_manipulator.common.building.AbstractBuildable;
import com.talvoza.matter_manipulator.common.building.BlockAnalyzer;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.building.InteropConstants;
import com.talvoza.matter_manipulator.common.building.MMItemConsumer;
import com.talvoza.matter_manipulator.common.building.MultipartAnalysisResult;
import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.building.PortableItemStack;
import com.talvoza.matter_manipulator.common.building.ProxiedWorld;
import com.talvoza.matter_manipulator.common.building.SmartCopyIntegration;
import com.talvoza.matter_manipulator.common.building.WirelessLinkFixer;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.MMConfig;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.networking.Messages;
import com.talvoza.matter_manipulator.common.networking.SoundResource;
import com.talvoza.matter_manipulator.common.utils.BigFluidStack;
import com.talvoza.matter_manipulator.common.utils.BigItemStack;
import com.talvoza.matter_manipulator.common.utils.ItemId;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.Mods;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.scheduler.ISchedulable;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;
import gregtech.api.interfaces.tileentity.IGregTechTileEntity;

import it.unimi.dsi.fastutil.Pair;
import it.unimi.dsi.fastutil.booleans.BooleanObjectImmutablePair;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/**
 * The machine is typed by its own State enum and by itself, so the annotated handlers below are
 * tied to states by name.
 */
public class FSMBuild extends FSM<FSMBuild.State, FSMBuild> {
    /**
     * Constants follow the build flow. The constructor makes INIT_ANALYZER the starting state and
     * FINISH the final state.
     */
    public static enum State {
        INIT_ANALYZER,
        WAIT_FOR_ANALYZER,
        INIT_BUILD,
        INIT_WIRELESS_FIXER,
        INIT_TO_PLACE,
        GET_TO_PLACE,
        EXTRACT_ITEMS,
        PLACE_BLOCK,
        POST_PLACE,
        COMPLETE,
        FINISH;

        /**
         * Annotation values must be compile-time constants, and an enum's name() is not one, so
         * each string here must match its enum constant exactly.
         */
        public static class NAMES {
            public static final String INIT_ANALYZER = "INIT_ANALYZER";
            public static final String WAIT_FOR_ANALYZER = "WAIT_FOR_ANALYZER";
            public static final String INIT_BUILD = "INIT_BUILD";
            public static final String INIT_WIRELESS_FIXER = "INIT_WIRELESS_FIXER";
            public static final String INIT_TO_PLACE = "INIT_TO_PLACE";
            public static final String GET_TO_PLACE = "GET_TO_PLACE";
            public static final String EXTRACT_ITEMS = "EXTRACT_ITEMS";
            public static final String PLACE_BLOCK = "PLACE_BLOCK";
            public static final String POST_PLACE = "POST_PLACE";
            public static final String COMPLETE = "COMPLETE";
            public static final String FINISH = "FINISH";
        }
    }

    /**
     * Supplies config.removeMode, config.placeMode and the capability checks that decide what may
     * be removed or reconfigured.
     */
    public final MMState state;
    public final EntityPlayer player;
    /**
     * Taken from the player at construction; every check and placement in this machine targets
     * this world.
     */
    public final World world;
    public final ItemStack stack;
    /**
     * Its placeSpeed refills placeBudget through resetBudget.
     */
    public final ItemMatterManipulator.ManipulatorTier tier;

    /**
     * Created in INIT_BUILD and null before that. finishBuild returns early while it is null.
     */
    protected AbstractBuildable buildable;

    /**
     * Child machine whose blocks list seeds pendingBlocks once it has no more work.
     */
    protected FSMAnalyzer analyzer;
    /**
     * Filled by handleChildError and rethrown from WAIT_FOR_ANALYZER, so a failure in the child
     * surfaces in this machine.
     */
    protected Throwable analyzerError;

    /**
     * Null until INIT_BUILD. Deferred blocks go to its tail, and a block that would break batch
     * uniformity goes back to its head.
     */
    protected Deque<PendingBlock> pendingBlocks;

    protected WirelessLinkFixer wirelessLinkFixer;

    // < builder stuff >

    protected BlockSpec pooled;
    /**
     * Before the can-place check, the target coordinates are written into its airX, airY and airZ.
     */
    protected ProxiedWorld proxiedWorld;
    /**
     * Shared by every apply call. Its pendingBlock is switched to the block being applied just
     * before each apply.
     */
    protected FSMBuildApplyContext applyContext;

    /**
     * Decremented for each block that costs work, and forced to 0 to close a batch. resetBudget
     * refills it.
     */
    protected int placeBudget;
    protected int placedAmount;

    /**
     * Counts consecutive deferrals. Once it reaches pendingBlocks.size(), every pending block has
     * been tried without progress.
     */
    protected int shuffledWithoutProgress;

    /**
     * Current batch. Every entry is equivalent to the first, so one extraction covers them all.
     * Entries can carry over into the next batch.
     */
    protected Deque<PendingBlock> toPlace;
    /**
     * Batch size, counting carried-over entries. It doubles as the stop value for placeOperation.
     */
    protected int toPlaceAmount;
    /**
     * Counts place attempts in the batch. It is set to toPlaceAmount to stop placing and to -1
     * once POST_PLACE has run.
     */
    protected int placeOperation;
    protected long lastPostMessageTick;

    /**
     * Cache of the last chunk checked. Both start at 0, so a first block in chunk (0, 0) skips the
     * loaded-chunk check.
     */
    protected int lastChunkX;
    protected int lastChunkZ;

    /**
     * Set after a stalled rotation so multipart blocks are queued without their support check.
     * Cleared when a batch starts with a non-multipart block.
     */
    protected boolean placeUnsupported;
    /**
     * Makes extractItems run once per batch and serves as the guard into PLACE_BLOCK.
     */
    protected boolean itemsExtracted;
    /**
     * Stack needed for one block of the batch, taken from the batch's first block.
     */
    protected ItemStack perBlock;

    /**
     * Items pulled for the current batch. It stays null for free blocks and is null when
     * extraction failed. Each placement subtracts perBlock's count, and what remains goes back to
     * the player.
     */
    protected BigItemStack extracted;
    // < /builder stuff >

    private boolean finished;

    /**
     * Packed coordinates already queued into a batch, which blocks a second queueing. Entries are
     * removed when their block goes back to pendingBlocks for lack of items.
     */
    private final Set<Long> visited = new HashSet<>();

    /**
     * Packed coordinates recorded by the apply context's error and warn calls, sent to the player
     * in finishBuild.
     */
    private final LongList errors = new LongArrayList();
    private final LongList warnings = new LongArrayList();

    /**
     * Blocks applied with an INTERFACE_TO_P2P smart copy, drained by convertSourceInterfaces after
     * each batch.
     */
    private final List<PendingBlock> appliedP2POutputs = new ArrayList<>();
    /**
     * Sources already converted, kept across batches so each source side is converted at most once
     * per build.
     */
    private final Set<Pair<Long, ForgeDirection>> convertedSources = new HashSet<>();

    /**
     * Held in a field because each evaluation of a method reference can create a new object;
     * removeErrorHandler needs the same instance that was added.
     */
    private final BiPredicate<ISchedulable, Throwable> childErrorHandler = this::handleChildError;

    public FSMBuild(MMState state, EntityPlayer player, ItemStack stack, ItemMatterManipulator.ManipulatorTier tier) {
        super(State.INIT_ANALYZER, State.FINISH);
        this.state = state;
        this.player = player;
        this.world = player.field_70170_p;
        this.stack = stack;
        this.tier = tier;
    }

    /**
     * Runs again whenever the machine is put on a scheduler. If the analyzer still has work, it is
     * re-scheduled on the new scheduler, and the error handler is attached there. Nothing is
     * registered when the scheduler is null or the build has no work left.
     */
    @Override
    public void onScheduled(WorkScheduler scheduler) {
        super.onScheduled(scheduler);

        if (scheduler == null || !this.hasWork()) {
            return;
        }

        scheduler.addErrorHandler(childErrorHandler);
        if (this.analyzer != null && this.analyzer.hasWork()) {
            scheduler.scheduleWork(this.analyzer);
        }
    }

    /**
     * Claims an error, by returning true, only when it comes from the analyzer. The error is
     * stored rather than thrown here, and other children's errors are left to other handlers.
     */
    protected boolean handleChildError(ISchedulable child, Throwable error) {
        if (child == this.analyzer) {
            this.analyzerError = error;
            return true;
        }
        return false;
    }

    /**
     * Mirrors onScheduled: detaches the shared handler and takes the analyzer child off the
     * scheduler too.
     */
    @Override
    public void onUnscheduled() {
        WorkScheduler scheduler = this.getScheduler();
        if (scheduler != null) {
            scheduler.removeErrorHandler(childErrorHandler);
        }
        this.unscheduleChild(this.analyzer);
    }

    public void resetBudget() {
        this.placeBudget = this.tier.placeSpeed;
    }

    public int getAnalyzedAmount() {
        return this.analyzer == null ? 0 : this.analyzer.blocks.size();
    }

    public long getLastPostMessageTick() {
        return this.lastPostMessageTick;
    }

    public int getPlacedAmount() {
        return this.placedAmount;
    }

    /**
     * After INIT_BUILD this is the queue plus the open batch, for example 40 pending and 8 batched
     * give 48. Before that it falls back to the analyzer's count.
     */
    public int getRemainingAmount() {
        if (this.pendingBlocks != null) {
            int blocksAmount = this.pendingBlocks.size();
            int toPlaceSize = this.toPlace != null ? this.toPlace.size() : 0;
            return blocksAmount + toPlaceSize;
        } else {
            return this.getAnalyzedAmount();
        }
    }

    /**
     * Runs at most once, guarded by finished. It returns extracted items still held, flushes
     * queued items and fluids, then logs if anything was left undelivered. The player must be an
     * EntityPlayerMP for the status message.
     */
    public void finishBuild() {
        if (this.finished) return;
        if (this.buildable == null) return;

        if (this.extracted != null && this.extracted.stackSize > 0) {
            this.buildable.givePlayerItems(this.extracted.toStacks().toArray(new ItemStack[0]));
        }

        this.buildable.actuallyGivePlayerStuff();

        if (!(this.buildable.pendingItems.isEmpty() && this.buildable.pendingFluids.isEmpty()))
            MMMod.LOG.error("Build stopped without delivering all items! There's a bug somewhere!");

        Messages.BuildStatus.sendToPlayer((EntityPlayerMP) this.player, Pair.of(this.errors, this.warnings));

        this.finished = true;
    }

    /**
     * Resets placedAmount, so each message reports placements since the previous one.
     */
    public void postMessage() {
        MMUtils.sendInfoToPlayer(
            this.player,
            "mm.info.placed_remaining",
            new ChatComponentNumber(this.placedAmount),
            new ChatComponentNumber(this.getRemainingAmount()));
        this.placedAmount = 0;
        this.lastPostMessageTick = this.getLastWorkingTick();
    }

    /**
     * The analyzer shares this build's player, state, world and tier. This needs getScheduler() to
     * be non-null when the state runs.
     */
    @Event(State.NAMES.INIT_ANALYZER)
    protected boolean initAnalyzer() {
        this.analyzer = new FSMAnalyzer(this.player, this.state, this.world, this.tier);
        this.getScheduler().scheduleWork(this.analyzer);
        return true;
    }

    @Transition(from = State.NAMES.INIT_ANALYZER, to = State.NAMES.WAIT_FOR_ANALYZER)
    protected boolean analyzerInitialized() {
        return this.analyzer != null;
    }

    /**
     * Rethrowing inside this machine's own event moves the child's failure onto this machine.
     */
    @Event(State.NAMES.WAIT_FOR_ANALYZER)
    protected boolean propagateAnalyzerError() throws Throwable {
        if (this.analyzerError != null) {
            throw this.analyzerError;
        }
        return false;
    }

    @Transition(from = State.NAMES.WAIT_FOR_ANALYZER, to = State.NAMES.INIT_BUILD)
    protected boolean analyzerComplete() {
        return !this.analyzer.hasWork();
    }

    /**
     * Copies the analyzer's blocks in their order. It also creates the per-build helpers and the
     * first budget.
     */
    @Event(State.NAMES.INIT_BUILD)
    protected boolean initBuild() {
        this.pendingBlocks = new ArrayDeque<>(this.analyzer.blocks);
        this.pooled = new BlockSpec();
        this.proxiedWorld = new ProxiedWorld(this.world);
        this.applyContext = new FSMBuildApplyContext(this.stack);
        this.buildable = new AbstractBuildable(this.player, this.state, this.tier);
        this.resetBudget();
        return true;
    }

    @Transition(from = State.NAMES.INIT_BUILD, to = State.NAMES.INIT_WIRELESS_FIXER)
    protected boolean buildInitialized() {
        return this.pendingBlocks != null;
    }

    /**
     * lastPostMessageTick starts here, so progress-message timing counts from the start of
     * placement.
     */
    @Event(State.NAMES.INIT_WIRELESS_FIXER)
    protected boolean initWirelessFixer() {
        this.wirelessLinkFixer = new WirelessLinkFixer(this.state);
        this.wirelessLinkFixer.tryInit(this.world);
        this.lastPostMessageTick = this.getLastWorkingTick();
        return true;
    }

    @Transition(from = State.NAMES.INIT_WIRELESS_FIXER, to = State.NAMES.INIT_TO_PLACE)
    protected boolean wirelessFixerInitialized() {
        return this.wirelessLinkFixer != null;
    }

    /**
     * Per-batch reset. toPlace is reused, and blocks left in it (for example after running out of
     * EU) count toward toPlaceAmount at once. Power is refilled and warnings reset each batch.
     */
    @Event(State.NAMES.INIT_TO_PLACE)
    protected boolean initToPlace() {
        if (this.toPlace == null) {
            this.toPlace = new ArrayDeque<>();
        }
        this.placedAmount = 0;
        this.toPlaceAmount = this.toPlace.size();
        this.placeOperation = 0;
        this.shuffledWithoutProgress = 0;
        this.perBlock = null;
        this.extracted = null;
        this.itemsExtracted = false;
        this.buildable.refillPower(this.stack);
        this.buildable.resetWarnings();
        return true;
    }

    /**
     * Also checks that the reset values are in place before GET_TO_PLACE starts.
     */
    @Transition(from = State.NAMES.INIT_TO_PLACE, to = State.NAMES.GET_TO_PLACE)
    protected boolean toPlaceInitialized() {
        return this.toPlace != null && this.toPlace.size() == this.toPlaceAmount && this.placeOperation == 0;
    }

    /**
     * Takes one pending block per run and either drops it, defers it to the tail, pushes it back
     * to the head to close the batch, or adds it to toPlace. Dropped and added blocks reset
     * shuffledWithoutProgress, deferred ones raise it.
     */
    @Event(State.NAMES.GET_TO_PLACE)
    protected boolean getToPlace() {
        if (this.placeBudget == 0) {
            return true;
        }

        if (this.pendingBlocks.isEmpty()) {
            return true;
        }

        PendingBlock block = this.pendingBlocks.removeFirst();
        int x = block.x;
        int y = block.y;
        int z = block.z;

        // Only check the chunk when moving into a different one than the last block's
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        if (chunkX != this.lastChunkX || chunkZ != this.lastChunkZ) {
            // Fast forward if the chunk isn't loaded
            if (!this.world.func_72863_F()
                .func_73149_a(chunkX, chunkZ)) {
                // The block was already removed from the queue and is not re-added, so blocks in
                // unloaded chunks are skipped for this build.
                this.shuffledWithoutProgress = 0;
                return true;
            }
            this.lastChunkX = chunkX;
            this.lastChunkZ = chunkZ;
        }

        // Blocks outside heights 0 to 255 are dropped the same way.
        if (y < 0 || y > 255) {
            this.shuffledWithoutProgress = 0;
            return true;
        }

        if (block.spec.isAir() && this.world.func_147437_c(x, y, z)) {
            this.shuffledWithoutProgress = 0;
            return true;
        }

        // Pushing the block back to the head keeps its order. The zero budget makes timeToExtract
        // close the batch.
        if (!this.toPlace.isEmpty() && !block.spec.isEquivalent(this.toPlace.getFirst().spec)) {
            // Different block, force build cycle
            this.pendingBlocks.addFirst(block);
            this.placeBudget = 0;
            return true;
        }

        // Non-editable positions cost budget and are dropped.
        if (!this.buildable.isEditable(this.world, x, y, z, true)) {
            this.shuffledWithoutProgress = 0;
            this.placeBudget--;
            return true;
        }

        // Multipart blocks without support are deferred unless a stalled rotation has set
        // placeUnsupported.
        if (block.mp != null && !this.placeUnsupported
            && !((MultipartAnalysisResult) block.mp).hasSupport(this.world, x, y, z)) {
            this.pendingBlocks.addLast(block);
            this.shuffledWithoutProgress++;
            return true;
        }

        PendingBlock existing = PendingBlock.fromBlock(this.world, x, y, z);
        if (block.spec.isAir() && existing.getBlock()
            .isAir(this.world, x, y, z)) {
            this.shuffledWithoutProgress = 0;
            return true;
        }

        // Already-equivalent blocks are configured in place. Budget is spent when apply reports a
        // change, or when the block has an inventory or integrations.
        if (PendingBlock.areEquivalent(existing, block)) {
            if (this.supportsConfiguring()) {
                boolean alwaysDoSomething = block.inventory != null || !block.getIntegrations()
                    .isEmpty();

                this.applyContext.pendingBlock = block;
                boolean didSomething = block.apply(this.applyContext, this.world);
                this.rememberP2POutputs(block);

                if (didSomething || alwaysDoSomething) {
                    this.buildable.playSound(this.world, x, y, z, SoundResource.MOB_ENDERMEN_PORTAL);
                    this.placeBudget--;
                }
            }
            // The wireless fixer is tried even when configuring is not allowed.
            this.wirelessLinkFixer.tryApply(this.world, x, y, z);
            this.shuffledWithoutProgress = 0;
            return true;
        }

        // removeMode decides whether the existing block may be cleared: NONE needs air,
        // REPLACEABLE needs a replaceable block, and ALL accepts anything.
        boolean air = switch (this.state.config.removeMode) {
            case NONE -> existing.getBlock()
                .isAir(this.world, x, y, z);
            case REPLACEABLE -> existing.getBlock()
                .isReplaceable(this.world, x, y, z);
            case ALL -> true;
        };

        // The existing block must also give a non-negative value from func_149712_f.
        air &= existing.getBlock()
            .func_149712_f(this.world, x, y, z) >= 0;

        // Blocked blocks are deferred and still cost budget, so a region of blocked positions
        // cannot spin forever within one budget.
        if (!air) {
            this.pendingBlocks.addLast(block);
            this.shuffledWithoutProgress++;
            this.placeBudget--;
            return true;
        }

        if (!existing.getBlock()
            .isAir(this.world, x, y, z) && !this.state.hasCap(ItemMatterManipulator.ALLOW_REMOVING)) {
            // Would have to replace an existing block and we don't have permission for that
            this.shuffledWithoutProgress = 0;
            return true;
        }

        // These coordinates are set before the can-place check runs through proxiedWorld.
        this.proxiedWorld.airX = x;
        this.proxiedWorld.airY = y;
        this.proxiedWorld.airZ = z;

        if (!block.getBlock()
            .func_149742_c(this.proxiedWorld, x, y, z)) {
            // Does not satisfy can be placed check
            this.pendingBlocks.addLast(block);
            this.shuffledWithoutProgress++;
            return true;
        }

        // Packed so one Long identifies a position.
        long coord = CoordinatePacker.pack(x, y, z);
        if (!this.visited.add(coord)) {
            MMMod.LOG.warn("Tried to place block twice! " + block);
            this.shuffledWithoutProgress = 0;
            return true;
        }

        // Queued. Once toPlace is non-empty, later blocks must be equivalent to its head.
        this.placeBudget--;
        this.shuffledWithoutProgress = 0;

        this.toPlaceAmount++;
        this.toPlace.add(block);
        return true;
    }

    /**
     * Stays in GET_TO_PLACE while budget remains, blocks are pending and the rotation is not
     * exhausted. For example, 5 pending blocks all deferred reach shuffledWithoutProgress = 5,
     * which is not below 5, so extraction begins. The budget is zeroed on the way out.
     */
    @Transition(from = State.NAMES.GET_TO_PLACE, to = State.NAMES.EXTRACT_ITEMS)
    protected boolean timeToExtract() {
        if (this.placeBudget != 0 && !this.pendingBlocks.isEmpty()
            && this.shuffledWithoutProgress < this.pendingBlocks.size()) {
            return false;
        }

        this.placeBudget = 0;
        return true;
    }

    /**
     * Requests all items for the batch at once.
     */
    @Event(State.NAMES.EXTRACT_ITEMS)
    protected boolean extractItems() {
        if (this.itemsExtracted) return true;
        this.itemsExtracted = true;

        if (this.toPlace.isEmpty()) {
            // An empty batch after a full rotation means nothing could be placed. The player is
            // told how many blocks remain, and multipart support checks are lifted for later
            // rotations.
            if (!this.pendingBlocks.isEmpty() && this.shuffledWithoutProgress >= this.pendingBlocks.size()) {
                // Time to complain
                this.shuffledWithoutProgress = 0;
                this.placeUnsupported = true;
                MMUtils.sendErrorToPlayer(
                    this.player,
                    "mm.info.error.could_not_place",
                    new ChatComponentNumber(this.pendingBlocks.size()));
            }
            return true;
        }

        this.shuffledWithoutProgress = 0;

        PendingBlock first = this.toPlace.getFirst();

        if (first.mp == null) {
            this.placeUnsupported = false;
        }

        this.perBlock = first.getStack();
        if (!first.isFree()) {
            // Long arithmetic avoids int overflow. For example, 12 blocks needing 2 items each
            // request 24.
            long total = (long) this.toPlace.size() * this.perBlock.field_77994_a;
            this.extracted = MMItemConsumer.consume(
                this.applyContext,
                BigItemStack.create(this.perBlock)
                    .setStackSize(total));
            // With no items found, the whole batch returns to pendingBlocks and its visited marks
            // are cleared. placeOperation is set to the stop value.
            if (this.extracted == null) {
                MMUtils.sendWarningToPlayer(
                    this.player,
                    "mm.info.warning.could_not_find",
                    new ChatComponentNumber(this.toPlace.size()));
                MMUtils.sendWarningToPlayer(
                    this.player,
                    "mm.info.warning.of_item",
                    first.getDisplayNameChat(),
                    new ChatComponentNumber(total));

                this.placeOperation = this.toPlaceAmount;

                // Fast forward through the place operations
                while (!this.toPlace.isEmpty()) {
                    PendingBlock pending = this.toPlace.removeFirst();
                    this.pendingBlocks.add(pending);
                    long coord = CoordinatePacker.pack(pending.x, pending.y, pending.z);
                    // Make sure this gets reattempted.
                    this.visited.remove(coord);
                }
            }
        }

        return true;
    }

    @Transition(from = State.NAMES.EXTRACT_ITEMS, to = State.NAMES.PLACE_BLOCK)
    protected boolean itemsExtracted() {
        return this.itemsExtracted;
    }

    /**
     * Places at most one block per run.
     */
    @Event(State.NAMES.PLACE_BLOCK)
    protected boolean placeBlock() {
        if (this.toPlace.isEmpty()) {
            return true;
        }

        // Reaching the stop value ends placing for this batch and returns false. The failure
        // branches below set it.
        if (this.placeOperation == this.toPlaceAmount) {
            return false;
        }
        this.placeOperation++;

        PendingBlock pending = this.toPlace.removeFirst();
        int x = pending.x;
        int y = pending.y;
        int z = pending.z;

        this.buildable.playSound(this.world, x, y, z, SoundResource.MOB_ENDERMEN_PORTAL);

        int metadata = pending.spec.getBlockMeta();
        BlockSpec existing = BlockSpec.fromBlock(this.pooled, this.world, x, y, z);

        // A block that already matches is configured rather than placed. No extracted items are
        // used, so they stay for return.
        if (existing.equals(pending.spec)) {
            if (this.supportsConfiguring()) {
                this.applyContext.pendingBlock = pending;
                pending.apply(this.applyContext, this.world);
                this.rememberP2POutputs(pending);
            }
            this.wirelessLinkFixer.tryApply(this.world, x, y, z);
            this.world.func_147460_e(x, y, z, Blocks.field_150350_a);
            return true;
        } else {
            // The block goes back to the head of toPlace and placing stops. postPlace then works
            // out how many blocks lack items.
            if (this.extracted != null && this.extracted.stackSize < this.perBlock.field_77994_a) {
                // Not enough extracted items left for this block
                this.toPlace.addFirst(pending);
                this.placeOperation = this.toPlaceAmount;
                return false;
            }

            // True when a solid block replaces another solid block. It is passed negated to
            // removeBlock, and it decides whether a failed placement leads to func_147459_d with
            // the old block.
            boolean replacing = !existing.isAir() && !pending.spec.isAir();

            // Power for removal and for placement are checked separately, and both checks come
            // before any world change. A shortage returns the block to the head of toPlace
            // untouched.
            if (!existing.isAir()) {
                if (!(this.buildable.tryConsumePower(this.stack, this.world, x, y, z, existing))) {
                    MMUtils.sendErrorToPlayer(this.player, "mm.info.error.out_of_eu");
                    this.toPlace.addFirst(pending);
                    this.placeOperation = this.toPlaceAmount;
                    return false;
                }
            }

            if (!pending.spec.isAir()) {
                if (!(this.buildable.tryConsumePower(this.stack, this.world, x, y, z, pending.spec))) {
                    MMUtils.sendErrorToPlayer(this.player, "mm.info.error.out_of_eu");
                    this.toPlace.addFirst(pending);
                    this.placeOperation = this.toPlaceAmount;
                    return false;
                }
            }

            if (!existing.isAir()) {
                this.buildable.removeBlock(this.world, x, y, z, existing, !replacing);
            }

            if (!pending.spec.isAir()) {
                Block block = pending.getBlock();
                Item item = pending.getItem();

                ItemBlock itemBlock;
                // The ItemBlock path is used when the item maps back to the same block. Otherwise
                // the block is set directly, and the two follow-up calls run only if the block
                // really ended up there.
                if (item instanceof ItemBlock && Block.func_149634_a(itemBlock = (ItemBlock) item) == block) {
                    boolean placed = itemBlock.placeBlockAt(
                        this.perBlock,
                        this.player,
                        this.player.field_70170_p,
                        x,
                        y,
                        z,
                        this.getDefaultPlaceSide(pending.spec)
                            .ordinal(),
                        0.0F,
                        0.0F,
                        0.0F,
                        metadata);
                    if (!placed && replacing) world.func_147459_d(x, y, z, existing.getBlock());
                } else {
                    if (!this.world.func_147465_d(x, y, z, block, metadata, 3)) {
                        if (replacing) world.func_147459_d(x, y, z, existing.getBlock());
                        // Returns without subtracting extracted items or counting a placement, so
                        // those items stay for return.
                        return true;
                    }

                    if (this.world.func_147439_a(x, y, z) == block) {
                        block.func_149689_a(this.world, x, y, z, this.player, this.perBlock);
                        block.func_149714_e(this.world, x, y, z, metadata);
                    }
                }
            }

            // Subtracted even when the ItemBlock placement returned false.
            if (extracted != null) {
                this.extracted.stackSize -= this.perBlock.field_77994_a;
            }

            this.applyContext.pendingBlock = pending;
            pending.apply(this.applyContext, this.world);
            this.rememberP2POutputs(pending);
            this.wirelessLinkFixer.tryApply(this.world, x, y, z);
        }

        this.placedAmount++;

        return true;
    }

    /**
     * Leaves PLACE_BLOCK when the batch is drained, or when placeBudget is non-zero again.
     */
    @Transition(from = State.NAMES.PLACE_BLOCK, to = State.NAMES.POST_PLACE)
    protected boolean blocksPlaced() {
        return this.toPlace.isEmpty() || this.placeBudget != 0;
    }

    /**
     * placeOperation == -1 marks this batch's POST_PLACE as done, so a repeat run returns false.
     */
    @Event(State.NAMES.POST_PLACE)
    protected boolean postPlace() {
        if (this.placeOperation == -1) {
            return false;
        }

        if (this.extracted != null && !this.toPlace.isEmpty()) {
            // Example: 5 blocks left at 2 items each need 10, and 4 are extracted, so missing = 6.
            // missingBlock = ceil(6 / 2) = 3 blocks go back to pendingBlocks, leaving 2 blocks
            // that the 4 items cover.
            long missing = (long) this.toPlace.size() * this.perBlock.field_77994_a - this.extracted.stackSize;
            if (missing > 0) {
                int missingBlock = (int) Math.ceil(missing / (double) this.perBlock.field_77994_a);
                MMUtils.sendWarningToPlayer(
                    this.player,
                    "mm.info.warning.could_not_find",
                    new ChatComponentNumber(missingBlock));
                MMUtils.sendWarningToPlayer(
                    this.player,
                    "mm.info.warning.of_item",
                    this.toPlace.getFirst()
                        .getDisplayNameChat(),
                    new ChatComponentNumber(missing));

                // Fast forward through the place operations
                for (int i = 0; i < missingBlock; i++) {
                    PendingBlock pending = this.toPlace.removeFirst();
                    this.pendingBlocks.add(pending);
                    long coord = CoordinatePacker.pack(pending.x, pending.y, pending.z);
                    // Make sure this gets reattempted.
                    this.visited.remove(coord);
                }
            }
        }

        this.placeOperation = -1;

        // Logs when more items remain than the leftover blocks need. All of extracted then goes
        // back to the player, so blocks still in toPlace are extracted again in the next batch.
        if (this.extracted != null && this.extracted.stackSize > 0) {
            long leftover = (long) this.toPlace.size() * this.perBlock.field_77994_a;
            if (this.extracted.stackSize > leftover) {
                long placed = (long) this.placedAmount * this.perBlock.field_77994_a;
                long total = (long) this.toPlaceAmount * this.perBlock.field_77994_a;
                MMMod.LOG.error(
                    ("Didn't consume enough items! " + this.perBlock.func_82833_r() + "; expected to consume " + placed
                        + ", but consumed " + (total - this.extracted.stackSize)));
            }

            this.buildable.givePlayerItems(this.extracted.toStacks().toArray(new ItemStack[0]));
            // Given back once: finishBuild must not return it again.
            this.extracted = null;
        }

        // Conversion runs after each batch, once the P2P outputs from this batch exist in the
        // world.
        if (Mods.AppliedEnergistics2.isModLoaded()) {
            convertSourceInterfaces(this.world);
        }

        this.buildable.actuallyGivePlayerStuff();
        this.buildable.playSounds();

        this.postMessage();

        return true;
    }

    /**
     * Loops to a new batch while blocks remain and the budget is non-zero.
     */
    @Transition(from = State.NAMES.POST_PLACE, to = State.NAMES.INIT_TO_PLACE)
    protected boolean placeAgain() {
        return this.placeOperation == -1 && this.getRemainingAmount() > 0 && this.placeBudget != 0;
    }

    /**
     * Ends the build once no pending or batched blocks remain.
     */
    @Transition(from = State.NAMES.POST_PLACE, to = State.NAMES.COMPLETE)
    protected boolean placeComplete() {
        return this.placeOperation == -1 && this.getRemainingAmount() == 0;
    }

    @Event(State.NAMES.COMPLETE)
    protected boolean completeBuild() {
        this.finishBuild();
        MMUtils.sendInfoToPlayer(this.player, "mm.info.finished_placing");
        return true;
    }

    @Transition(from = State.NAMES.COMPLETE, to = State.NAMES.FINISH)
    protected boolean buildComplete() {
        return this.finished;
    }

    // < builder stuff >

    public class FSMBuildApplyContext implements BlockAnalyzer.IBlockApplyContext {

        /**
         * tryApplyAction multiplies this by the complexity, so a complexity of 0.5 costs 4096.
         */
        public static final double EU_PER_ACTION = 8192.0f;

        public ItemStack manipulatorItemStack;
        public MMState manipulatorState;
        /**
         * Must be set before any callback, since the coordinate getters and messages dereference
         * it.
         */
        public PendingBlock pendingBlock;

        /**
         * Reads its own state from the item stack rather than using FSMBuild.state.
         */
        public FSMBuildApplyContext(ItemStack manipulatorItemStack) {
            this.manipulatorItemStack = manipulatorItemStack;
            manipulatorState = ItemMatterManipulator.getState(manipulatorItemStack);
        }

        @Override
        public World getWorld() {
            return FSMBuild.this.world;
        }

        @Override
        public int getX() {
            return this.pendingBlock.x;
        }

        @Override
        public int getY() {
            return this.pendingBlock.y;
        }

        @Override
        public int getZ() {
            return this.pendingBlock.z;
        }

        /**
         * Returns null when the pending block is not in the world.
         */
        @Override
        public TileEntity getTileEntity() {
            if (this.pendingBlock.isInWorld(FSMBuild.this.world)) {
                return FSMBuild.this.world.func_147438_o(this.pendingBlock.x, this.pendingBlock.y, this.pendingBlock.z);
            } else {
                return null;
            }
        }

        @Override
        public EntityPlayer getRealPlayer() {
            return FSMBuild.this.player;
        }

        @Override
        public MMConfig getConfig() {
            return this.manipulatorState.config;
        }

        /**
         * Power is charged from the manipulator stack at the pending block's position.
         */
        @Override
        public boolean tryApplyAction(double complexity) {
            return FSMBuild.this.buildable.tryConsumePower(
                this.manipulatorItemStack,
                this.pendingBlock.x,
                this.pendingBlock.y,
                this.pendingBlock.z,
                EU_PER_ACTION * complexity);
        }

        @Override
        public BooleanObjectImmutablePair<List<BigItemStack>> tryConsumeItems(List<BigItemStack> requested, int flags) {
            return FSMBuild.this.buildable.tryConsumeItems(requested, flags);
        }

        @Override
        public void givePlayerItems(List<BigItemStack> items) {
            FSMBuild.this.buildable.givePlayerItems(items);
        }

        @Override
        public void givePlayerFluids(List<BigFluidStack> fluids) {
            FSMBuild.this.buildable.givePlayerFluids(fluids);
        }

        /**
         * The block name comes first from a GregTech machine key, then from the AE cable spec when
         * the block matches it, and otherwise from the block's own spec. Without a name, a
         * coordinate-only message is sent. The position is always recorded in warnings.
         */
        @Override
        public void warn(IChatComponent message) {
            IChatComponent blockNameComponent = null;
            if (this.pendingBlock.isInWorld(FSMBuild.this.world)) {
                String gtBlockNameKey = Mods.GregTech.isModLoaded() ? getGTBlockUnlocalizedName(this.pendingBlock)
                    : null;
                if (gtBlockNameKey == null) {
                    BlockSpec spec = BlockSpec.fromBlock(
                        null,
                        FSMBuild.this.world,
                        this.pendingBlock.x,
                        this.pendingBlock.y,
                        this.pendingBlock.z);
                    blockNameComponent = InteropConstants.AE_BLOCK_CABLE.matches(spec)
                        ? InteropConstants.AE_BLOCK_CABLE.toSpec()
                            .getChatComponent()
                        : spec.getChatComponent();
                } else {
                    blockNameComponent = new ChatComponentTranslation(gtBlockNameKey);
                }
            }

            if (blockNameComponent != null) {
                MMUtils.sendWarningToPlayer(
                    FSMBuild.this.player,
                    "mm.info.warning.with_block",
                    this.pendingBlock.x,
                    this.pendingBlock.y,
                    this.pendingBlock.z,
                    blockNameComponent,
                    message);
            } else {
                MMUtils.sendWarningToPlayer(
                    FSMBuild.this.player,
                    "mm.info.warning.only_message",
                    this.pendingBlock.x,
                    this.pendingBlock.y,
                    this.pendingBlock.z,
                    message);
            }

            FSMBuild.this.warnings.add(CoordinatePacker.pack(this.pendingBlock.x, this.pendingBlock.y, this.pendingBlock.z));
        }

        /**
         * Resolves the name like warn and records the position in errors.
         */
        @Override
        public void error(IChatComponent message) {
            IChatComponent blockNameComponent = null;
            if (this.pendingBlock.isInWorld(FSMBuild.this.world)) {
                String gtBlockNameKey = Mods.GregTech.isModLoaded() ? getGTBlockUnlocalizedName(this.pendingBlock)
                    : null;
                BlockSpec spec = BlockSpec.fromBlock(
                    null,
                    FSMBuild.this.world,
                    this.pendingBlock.x,
                    this.pendingBlock.y,
                    this.pendingBlock.z);
                if (gtBlockNameKey == null) {
                    blockNameComponent = InteropConstants.AE_BLOCK_CABLE.matches(spec)
                        ? InteropConstants.AE_BLOCK_CABLE.toSpec()
                            .getChatComponent()
                        : spec.getChatComponent();
                } else {
                    blockNameComponent = new ChatComponentTranslation(gtBlockNameKey);
                }
            }

            if (blockNameComponent != null) {
                MMUtils.sendErrorToPlayer(
                    FSMBuild.this.player,
                    "mm.info.error.with_block",
                    this.pendingBlock.x,
                    this.pendingBlock.y,
                    this.pendingBlock.z,
                    blockNameComponent,
                    message);
            } else {
                MMUtils.sendErrorToPlayer(
                    FSMBuild.this.player,
                    "mm.info.error.only_message",
                    this.pendingBlock.x,
                    this.pendingBlock.y,
                    this.pendingBlock.z,
                    message);
            }

            FSMBuild.this.errors.add(CoordinatePacker.pack(this.pendingBlock.x, this.pendingBlock.y, this.pendingBlock.z));
        }
    }

    /**
     * Returns null when the tile is not a GregTech machine or has no meta tile entity.
     */
    @Optional("gregtech_nh")
    private String getGTBlockUnlocalizedName(PendingBlock pendingBlock) {
        TileEntity entity = this.world.func_147438_o(pendingBlock.x, pendingBlock.y, pendingBlock.z);
        if (entity instanceof IGregTechTileEntity igte) {
            IMetaTileEntity imte = igte.getMetaTileEntity();
            if (imte != null) {
                String key = "gt.blockmachines." + imte.getMetaName() + ".name";
                // The generated key is used when a translation exists for it; otherwise the
                // machine's local name is returned.
                return StatCollector.func_94522_b(key) ? key : imte.getLocalName();
            }
        }
        return null;
    }

    // < /builder stuff >

    private void rememberP2POutputs(PendingBlock applied) {
        // Keeps only blocks whose smart copy turns an interface into a P2P output.
        if (applied.smartCopy == null
            || applied.smartCopy.action != SmartCopyIntegration.SmartCopyAction.INTERFACE_TO_P2P) {
            return;
        }

        this.appliedP2POutputs.add(applied);
    }

    /**
     * A source is converted when a remembered block holds a matching output tunnel. Sources are
     * skipped if converted earlier or already tried in this call. A source is marked converted
     * when convertSourceInterface returns true. The list is cleared afterwards, so sources that
     * failed are not retried unless their block is applied again.
     */
    @Optional("appliedenergistics2")
    private void convertSourceInterfaces(World world) {
        Set<Pair<Long, ForgeDirection>> triedThisTick = new HashSet<>();
        for (PendingBlock applied : this.appliedP2POutputs) {
            if (applied.smartCopy.p2pActions == null)
                continue;
            for (SmartCopyIntegration.P2PInfo info : applied.smartCopy.p2pActions) {
                if (!hasP2POutput(world, applied, info))
                    continue;

                Pair<Long, ForgeDirection> source = Pair
                    .of(CoordinatePacker.pack(info.srcX, info.srcY, info.srcZ), info.srcSide);
                if (this.convertedSources.contains(source) || !triedThisTick.add(source)) {
                    continue;
                }

                if (convertSourceInterface(world, info)) {
                    this.convertedSources.add(source);
                }
            }
        }
        this.appliedP2POutputs.clear();
    }

    @Optional("appliedenergistics2")
    private static boolean hasP2POutput(World world, PendingBlock applied, SmartCopyIntegration.P2PInfo info) {
        // Falls back to the source side when no destination side is recorded, and returns false
        // when neither exists.
        ForgeDirection destSide = info.destSide != null ? info.destSide : info.srcSide;
        if (destSide == null)
            return false;

        TileEntity entity = world.func_147438_o(applied.x, applied.y, applied.z);
        if (entity instanceof IPartHost partHost) {
            IPart part = partHost.getPart(destSide);
            if (part instanceof PartP2PTunnel) {
                PartP2PTunnel<?> tunnel = (PartP2PTunnel<?>) part;
                // Needs an output tunnel on that side with the recorded frequency.
                return tunnel.isOutput() && tunnel.getFrequency() == info.freq;
            }
        }
        return false;
    }

    /**
     * Returns true for anything that should not be retried, including skips and warnings. It
     * returns false only when the P2P item cannot be consumed.
     */
    @Optional("appliedenergistics2")
    private boolean convertSourceInterface(World world, SmartCopyIntegration.P2PInfo info) {
        int x = info.srcX;
        int y = info.srcY;
        int z = info.srcZ;
        ForgeDirection side = info.srcSide;
        if (side == null || side == ForgeDirection.UNKNOWN) {
            return true;
        }

        if (!this.buildable.isEditable(world, x, y, z, false)) {
            return true;
        }

        TileEntity entity = world.func_147438_o(x, y, z);
        IPartHost partHost = entity instanceof IPartHost ? (IPartHost) entity : null;
        IPart existing = partHost == null ? null : partHost.getPart(side);
        // The part on the source side must still be the part that was recorded, compared by item
        // without NBT. Otherwise the player is warned.
        if (existing == null || info.sourcePart == null || !isSamePart(existing, info.sourcePart)) {
            sendSourceWarning(x, y, z, new ChatComponentTranslation("mm.info.warning.p2p_source_changed"));
            return true;
        }

        ItemStack p2pStack = info.p2pItem.toStack();
        if (!this.buildable.tryConsumeItems(p2pStack)) {
            sendSourceWarning(
                x,
                y,
                z,
                new ChatComponentTranslation(
                    "mm.info.warning.could_not_find_item",
                    new ChatComponentItemName(p2pStack)));
            return false;
        }

        // Settings, upgrades and patterns are captured before the old part is removed.
        NBTTagCompound settings = existing instanceof AEBasePart
            ? ((AEBasePart) existing).downloadSettings(SettingsFrom.MEMORY_CARD) : null;
        List<ItemStack> upgrades = takeInventory(existing, "upgrades");
        List<ItemStack> patterns = takeInventory(existing, "patterns");
        AEAnalysisResult.removePart(this.buildable, partHost, side, false);

        // If the P2P cannot be added, its item, the upgrades and the patterns go back to the
        // player.
        if (partHost.addPart(p2pStack, side, this.player) == null) {
            this.buildable.givePlayerItems(p2pStack);
            this.buildable.givePlayerItems(upgrades.toArray(new ItemStack[0]));
            this.buildable.givePlayerItems(patterns.toArray(new ItemStack[0]));
            sendSourceWarning(x, y, z, new ChatComponentTranslation("mm.info.warning.could_not_place_p2p_source"));
            return true;
        }

        IPart p2p = partHost.getPart(side);
        if (p2p instanceof PartP2PTunnel) {
            PartP2PTunnel<?> tunnel = (PartP2PTunnel<?>) p2p;
            // The new tunnel is made an input. Its frequency is set through the grid, or directly
            // when the grid cannot be reached.
            tunnel.output = false;
            try {
                tunnel.getProxy()
                    .getP2P()
                    .updateFreq(tunnel, info.freq);
            } catch (GridAccessException e) {
                tunnel.setFrequency(info.freq);
            }
            tunnel.onTunnelConfigChange();
        }

        // Upgrades go in before the settings upload and patterns after it.
        putInventory(p2p, "upgrades", upgrades);
        if (settings != null && p2p instanceof AEBasePart) {
            ((AEBasePart) p2p).uploadSettings(SettingsFrom.MEMORY_CARD, settings);
        }
        putInventory(p2p, "patterns", patterns);

        this.buildable.playSound(world, x, y, z, SoundResource.MOB_ENDERMEN_PORTAL);
        return true;
    }

    @Optional("appliedenergistics2")
    private static boolean isSamePart(IPart part, PortableItemStack expected) {
        // Parts are compared by item identity with NBT ignored.
        return ItemId.createWithoutNBT(part.getItemStack(PartItemStack.Break))
            .equals(ItemId.createWithoutNBT(expected.toStack()));
    }

    @Optional("appliedenergistics2")
    private static List<ItemStack> takeInventory(IPart part, String name) {
        List<ItemStack> taken = new ArrayList<>();
        IInventory inv = part instanceof ISegmentedInventory ? ((ISegmentedInventory) part).getInventoryByName(name)
            : null;
        if (inv == null) {
            return taken;
        }
        for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
            ItemStack item = inv.func_70301_a(slot);
            if (item != null) {
                taken.add(item);
                inv.func_70299_a(slot, null);
            }
        }
        return taken;
    }

    @Optional("appliedenergistics2")
    private void putInventory(IPart part, String name, List<ItemStack> stacks) {
        IInventory inv = part instanceof ISegmentedInventory ? ((ISegmentedInventory) part).getInventoryByName(name)
            : null;
        for (ItemStack item : stacks) {
            int slot = inv == null ? -1 : findFreeSlot(inv, item);
            if (slot == -1) {
                this.buildable.givePlayerItems(item);
            } else {
                inv.func_70299_a(slot, item);
            }
        }
    }

    private static int findFreeSlot(IInventory inv, ItemStack stack) {
        // Returns -1 when no empty slot accepts the stack.
        for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
            if (inv.func_70301_a(slot) == null && inv.func_94041_b(slot, stack)) {
                return slot;
            }
        }
        return -1;
    }

    private void sendSourceWarning(int x, int y, int z, IChatComponent message) {
        MMUtils.sendWarningToPlayer(this.player, "mm.info.warning.only_message", x, y, z, message);
    }

    // < shorthand helpers >

    // Whether blocks that already match may be reconfigured in place
    private boolean supportsConfiguring() {
        // The ALLOW_CONFIGURING capability, or EXCHANGING or CABLES place mode, allows
        // reconfiguring.
        if (this.state.hasCap(ItemMatterManipulator.ALLOW_CONFIGURING)) {
            return true;
        }
        if (this.state.config.placeMode == MMState.PlaceMode.EXCHANGING) {
            return true;
        }

        if (this.state.config.placeMode == MMState.PlaceMode.CABLES) {
            return true;
        }

        return false;
    }

    private ForgeDirection getDefaultPlaceSide(ImmutableBlockSpec spec) {
        // GregTech cables are placed with UNKNOWN as the side, and everything else with NORTH.
        if (Mods.GregTech.isModLoaded() && MMUtils.isGTCable(spec))
            return ForgeDirection.UNKNOWN;
        return ForgeDirection.NORTH;
    }
}
