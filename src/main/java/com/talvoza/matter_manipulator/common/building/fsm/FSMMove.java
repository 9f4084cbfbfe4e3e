/*
 * Moves blocks from a source region to a destination for a player, spreading the work across
 * events under a per-batch budget. A PendingMove supplies the list of (source, destination) pairs.
 * GET_TO_MOVE pops pairs from it, filters out air, protected, invulnerable and blocked positions,
 * and queues the rest on toMove. MOVE_BLOCK then performs the queued moves oldest-first, paying
 * power for both ends and queuing the other half of a two-part block. POST_MOVE delivers collected
 * items, plays sounds and reports progress, then loops back to INIT_TO_MOVE until nothing remains.
 * On the first pass, attached blocks are deferred so that their supports move before them.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentNumber;
import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.PendingMove;
import com.talvoza.matter_manipulator.common.building.ProxiedWorld;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.networking.SoundResource;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class FSMMove extends FSM<FSMMove.State, FSMMove> {

    public enum State {
        
        INIT_PENDING_MOVE,
        INIT_MOVES,
        PREPARE_FOR_MOVE,
        INIT_TO_MOVE,
        GET_TO_MOVE,
        MOVE_BLOCK,
        POST_MOVE,
        COMPLETE,
        FINISH;

        public static class NAMES {

            public static final String INIT_PENDING_MOVE = "INIT_PENDING_MOVE";
            public static final String INIT_MOVES = "INIT_MOVES";
            public static final String PREPARE_FOR_MOVE = "PREPARE_FOR_MOVE";
            public static final String INIT_TO_MOVE = "INIT_TO_MOVE";
            public static final String GET_TO_MOVE = "GET_TO_MOVE";
            public static final String MOVE_BLOCK = "MOVE_BLOCK";
            public static final String POST_MOVE = "POST_MOVE";
            public static final String COMPLETE = "COMPLETE";
            public static final String FINISH = "FINISH";
        }
    }

    public final MMState state;
    public final EntityPlayer player;
    public final World world;
    public final ItemStack stack;
    /**
     * Its placeSpeed sets the number of moves examined per batch through resetBudget.
     */
    public final ItemMatterManipulator.ManipulatorTier tier;

    public FSMMove(MMState state, EntityPlayer player, ItemStack stack, ItemMatterManipulator.ManipulatorTier tier) {
        super(State.INIT_PENDING_MOVE, State.FINISH);
        this.state = state;
        this.player = player;
        this.world = player.field_70170_p;
        this.stack = stack;
        this.tier = tier;
    }

    /**
     * timeToMove zeroes the budget, and moveAgain requires it to be nonzero, so another batch
     * starts only after this has been called again.
     */
    public void resetBudget() {
        movesBudget = tier.placeSpeed;
    }

    public int getMovedAmount() {
        return movedAmount;
    }

    /**
     * Counts both unexamined pairs and queued but unperformed ones. This number decides whether
     * POST_MOVE loops or completes.
     */
    public int getRemainingAmount() {
        if (pendingMove == null) {
            return 0;
        }
        int moveAmount = (pendingMove.moves != null) ? pendingMove.moves.size() : 0;
        int queuedAmount = (toMove != null) ? toMove.size() : 0;
        return moveAmount + queuedAmount;
    }

    /**
     * Idempotent through finished. It hands over whatever PendingMove still holds and logs an
     * error if items or fluids are left undelivered.
     */
    public void finishMove() {
        if (finished) {
            return;
        }
        if (pendingMove != null) {
            pendingMove.actuallyGivePlayerStuff();
            if (!pendingMove.pendingItems.isEmpty() || !pendingMove.pendingFluids.isEmpty()) {
                MMMod.LOG.error("Move stopped without delivering all items! There's a bug somewhere!");
            }
        }
        finished = true;
    }

    public long getLastPostMessageTick() {
        return lastPostMessageTick;
    }

    public void postMessage() {
        MMUtils.sendInfoToPlayer(player, "mm.info.process_move",
            new ChatComponentNumber(movedAmount),
            new ChatComponentNumber(getRemainingAmount())
        );
        movedAmount = 0;
        // Records the tick of this report; movedAmount restarts at zero so the next message counts
        // only the moves since this one.
        lastPostMessageTick = getLastWorkingTick();
    }

    /**
     * True while the first sweep through the moves is still running; during it, attached blocks
     * are pushed back instead of moved.
     */
    protected boolean firstPass = true;
    /**
     * Counts down once per pair popped during the first pass. It starts at the total number of
     * moves, so reaching zero means every original pair has been seen once.
     */
    protected int firstPassRemaining;
    protected ProxiedWorld proxiedWorld;
    /**
     * Scratch specs reused for every source and destination read, to avoid allocating per block.
     */
    protected BlockSpec source;
    protected BlockSpec target;

    // How many more moves may be examined before the queued ones are performed.
    protected int movesBudget;

    // The amount of blocks moved since the last time we posted an info message.
    protected int movedAmount;

    protected PendingMove pendingMove;
    protected boolean finished;
    protected long lastPostMessageTick;

    /**
     * Pairs accepted by GET_TO_MOVE. They are added with addFirst and taken with removeLast, so
     * they are performed in acceptance order. Pairs put back for lack of power and other halves
     * use addLast, so they come out next.
     */
    protected Deque<Pair<Location, Location>> toMove;
    /**
     * Upper bound on MOVE_BLOCK attempts in this batch: leftovers from earlier batches, plus pairs
     * accepted now, plus queued other halves.
     */
    protected int toMoveAmount;
    /**
     * -1 means the batch has been posted; 0..toMoveAmount counts attempts made in MOVE_BLOCK.
     */
    protected int moveOperation = -1;

    /* transitions of states and their events */

    @Event(State.NAMES.INIT_PENDING_MOVE)
    protected boolean initPendingMove() {
        pendingMove = new PendingMove(player, state, tier);
        return true;
    }

    @Transition(from = State.NAMES.INIT_PENDING_MOVE, to = State.NAMES.INIT_MOVES)
    protected boolean pendingMoveInitialized() {
        return pendingMove != null;
    }
    
    @Event(State.NAMES.INIT_MOVES)
    protected boolean initMoves() {
        pendingMove.initMoves();
        return true;
    }

    @Transition(from = State.NAMES.INIT_MOVES, to = State.NAMES.PREPARE_FOR_MOVE)
    protected boolean movesInitialized() {
        return pendingMove.moves != null;
    }

    @Event(State.NAMES.PREPARE_FOR_MOVE)
    protected boolean prepareForMove() {
        // Captures the total before any pair is popped. It also creates the scratch specs and the
        // proxied world used by every later batch.
        firstPassRemaining = pendingMove.moves.size();
        source = new BlockSpec();
        target = new BlockSpec();
        lastPostMessageTick = getLastWorkingTick();
        proxiedWorld = new ProxiedWorld(world);
        resetBudget();
        return true;
    }

    @Transition(from = State.NAMES.PREPARE_FOR_MOVE, to = State.NAMES.INIT_TO_MOVE)
    protected boolean preparedForMove() {
        return source != null;
    }

    @Event(State.NAMES.INIT_TO_MOVE)
    protected boolean initToMove() {
        if (toMove == null) {
            toMove = new ArrayDeque<>();
        }
        movedAmount = 0;
        // Leftover pairs from the previous batch stay in toMove and count toward this batch's
        // attempt limit.
        toMoveAmount = toMove.size();
        moveOperation = 0;
        // Once the first pass has consumed every original pair, firstPass stays false for all
        // later batches.
        firstPass = firstPassRemaining > 0;
        pendingMove.refillPower(stack);
		pendingMove.resetWarnings();
        return true;
    }

    @Transition(from = State.NAMES.INIT_TO_MOVE, to = State.NAMES.GET_TO_MOVE)
    protected boolean toMoveInitialized() {
        // Holds only right after initToMove, so GET_TO_MOVE starts from a consistent count.
        return toMove != null && toMove.size() == toMoveAmount && moveOperation == 0;
    }

    @Event(State.NAMES.GET_TO_MOVE)
    protected boolean getToMove() {
        // An exhausted budget or an empty move list makes this a no-op, leaving timeToMove to
        // switch to MOVE_BLOCK.
        if (movesBudget == 0) {
            return true;
        }
		if (pendingMove.moves.isEmpty()) {
            return true;
        }

        Pair<Location, Location> move = pendingMove.moves.removeLast();
        Location s = move.left();
        Location d = move.right();

		if (firstPass) {
			firstPassRemaining--;
		}

		// A source that reports true from func_147437_c is dropped without spending budget.
		if (world.func_147437_c(s.x, s.y, s.z)) {
			return true;
		}

		if (firstPass && PendingMove.isAttached(world, s.x, s.y, s.z)) {
			// Don't even bother trying to move attached blocks the first time through, instead
			// pushing them back on the stack to get to later.
			pendingMove.moves.addFirst(move);
			return true;
		}

		// A protected source or destination still spends budget. This keeps a region full of
		// protected blocks from stalling the batch.
		if (
            !pendingMove.isEditable(world, s.x, s.y, s.z, false) ||
            !pendingMove.isEditable(world, d.x, d.y, d.z, true)
        ) {
			BlockSpec.fromBlock(source, world, s.x, s.y, s.z);
			MMUtils.sendErrorToPlayer(
                player,
                "mm.info.error.could_not_move_protected_block.new",
                s.x, s.y, s.z, source.getChatComponent()
            );
            movesBudget--; // Failed attempts still count against the budget
            return true;
        }

		BlockSpec.fromBlock(source, world, s.x, s.y, s.z);

		if (source.isAir()) {
			return true;
		}

		// A negative func_149712_f value on the source means it is reported as invulnerable and
		// skipped.
		if (source.getBlock().func_149712_f(world, s.x, s.y, s.z) < 0) {
			MMUtils.sendErrorToPlayer(
                player,
                "mm.info.error.could_not_move_invulnerable_block.new",
                s.x, s.y, s.z, source.getChatComponent()
            );
            movesBudget--; // Failed attempts still count against the budget
            return true;
        }

		BlockSpec.fromBlock(target, world, d.x, d.y, d.z);

        // removeMode decides what may already occupy the destination. NONE requires air,
        // REPLACEABLE requires a replaceable block, and ALL accepts anything, as long as the
        // destination's func_149712_f value is not negative.
        boolean canPlace = switch (state.config.removeMode) {
            case NONE -> target.getBlock().isAir(world, d.x, d.y, d.z);
            case REPLACEABLE -> target.getBlock().isReplaceable(world, d.x, d.y, d.z);
            case ALL -> true;
        };
		canPlace &= target.getBlock().func_149712_f(world, d.x, d.y, d.z) >= 0;

		if (!canPlace) {
			MMUtils.sendErrorToPlayer(
                player,
                "mm.info.error.could_not_move_blocked_block.new",
                d.x, d.y, d.z, source.getChatComponent()
            );
            movesBudget--; // Failed attempts still count against the budget
            return true;
        }
		// Each accepted pair costs one unit of budget. With a placeSpeed of 8, at most 8 pairs are
		// examined before moving starts, counting failures.
		movesBudget--;
		toMove.addFirst(move);
		++toMoveAmount;
        return true;
    }

    @Transition(from = State.NAMES.GET_TO_MOVE, to = State.NAMES.MOVE_BLOCK)
	protected boolean timeToMove() {
		// Keeps collecting until the budget is spent, the list is empty, or the first pass has
		// just run out. Zeroing the budget holds MOVE_BLOCK and POST_MOVE until resetBudget is
		// called.
		if (
            movesBudget != 0 &&
            !pendingMove.moves.isEmpty() &&
            (!firstPass || firstPassRemaining != 0)
        ) {
            return false;
        }
		movesBudget = 0;
		return true;
	}

    @Event(State.NAMES.MOVE_BLOCK)
    protected boolean moveBlock() {
        // An empty queue makes this a no-op, so blocksMoved can advance.
        if (toMove.isEmpty()) {
			return true;
		}
		// Stops once every queued pair has been attempted once. A pair pushed back for lack of
		// support is therefore not retried endlessly in one batch.
		if (moveOperation == toMoveAmount) {
			return false;
		}
        
        moveOperation++;
		Pair<Location, Location> move = toMove.removeLast();
		Location s = move.left();
		Location d = move.right();

		// The source is read again because earlier moves in this batch may have changed it; if it
		// is now air, the pair is dropped.
		BlockSpec.fromBlock(source, world, s.x, s.y, s.z);
		if (source.isAir()) {
			return true;
		}

		BlockSpec.fromBlock(target, world, d.x, d.y, d.z);
		// The destination coordinates are set on proxiedWorld before canStayAt and
		// hasMultipartSupport check it.
		proxiedWorld.airX = d.x;
		proxiedWorld.airY = d.y;
		proxiedWorld.airZ = d.z;

		if (
            !PendingMove.canStayAt(proxiedWorld, s, d, source.getBlock()) ||
            !PendingMove.hasMultipartSupport(proxiedWorld, s, d)
        ) {
            // A block that cannot stay at the destination goes to the head of the queue. It is
            // tried after the others, which may supply its support.
            toMove.addFirst(move);
            return true;
        }
		// Power is paid first for clearing a non-air destination and then for the source. If
		// either payment fails, the pair goes back to the tail, to be tried first next batch, and
		// moveOperation is raised to the limit to end this batch.
		if (
            !target.getBlock().isAir(world, d.x, d.y, d.z) &&
            !pendingMove.tryConsumePower(stack, world, d.x, d.y, d.z, target)
        ) {
			MMUtils.sendErrorToPlayer(player, "mm.info.error.out_of_eu");
			toMove.addLast(move);
            moveOperation = toMoveAmount;
            return false;
        }
		if (!pendingMove.tryConsumePower(stack, world, s.x, s.y, s.z, source)) {
			MMUtils.sendErrorToPlayer(player, "mm.info.error.out_of_eu");
			toMove.addLast(move);
            moveOperation = toMoveAmount;
            return false;
        }
		if (!target.getBlock().isAir(world, d.x, d.y, d.z)) {
			pendingMove.removeBlock(world, d.x, d.y, d.z, target);
		}
		// Read before the move, while the source block is still in place.
		int[] otherHalf = PendingMove.getOtherHalf(world, s.x, s.y, s.z);

		boolean moved = PendingMove.moveBlock(pendingMove, world, s, source, d, target);

		if (!moved) {
			MMUtils.sendErrorToPlayer(
                player,
                "mm.info.error.could_not_move_block.new",
                s.x, s.y, s.z, source.getChatComponent()
            );
		}

        pendingMove.playSound(world, s.x, s.y, s.z, SoundResource.MOB_ENDERMEN_PORTAL);
        pendingMove.playSound(world, d.x, d.y, d.z, SoundResource.MOB_ENDERMEN_PORTAL);

		// The offset is applied to both ends, so the partner keeps its position relative to the
		// moved half. For example, an offset of (0, 1, 0) queues s+1y to d+1y. addLast makes it
		// the next pair removed.
		if (moved && otherHalf != null) {
			int ox = s.x + otherHalf[0];
			int oy = s.y + otherHalf[1];
			int oz = s.z + otherHalf[2];
			int dx = d.x + otherHalf[0];
			int dy = d.y + otherHalf[1];
			int dz = d.z + otherHalf[2];
			// The other half skips getToMove, so its destination gets the same removeMode,
			// invulnerability and protection checks here.
			BlockSpec.fromBlock(target, world, dx, dy, dz);
			boolean canPlace = switch (state.config.removeMode) {
				case NONE -> target.getBlock().isAir(world, dx, dy, dz);
				case REPLACEABLE -> target.getBlock().isReplaceable(world, dx, dy, dz);
				case ALL -> true;
			};
			// Only take the other half if it lies in the source region, is still the same block
			// and may land at its destination
			if (
                pendingMove.isInSourceRegion(ox, oy, oz) &&
                world.func_147439_a(ox, oy, oz) == source.getBlock() &&
                canPlace &&
                target.getBlock().func_149712_f(world, dx, dy, dz) >= 0 &&
                pendingMove.isEditable(world, ox, oy, oz, false) &&
                pendingMove.isEditable(world, dx, dy, dz, true)
            ) {
				// Queue the other half to be moved next
				toMove.addLast(
                    Pair.of(
                        new Location(s.worldId, ox, oy, oz),
                        new Location(d.worldId, dx, dy, dz)
                    )
                );
				++toMoveAmount;
			}
		}

		// Counted even when PendingMove.moveBlock reports failure, as long as power was paid.
		++movedAmount;
        return true;
    }

    @Transition(from = State.NAMES.MOVE_BLOCK, to = State.NAMES.POST_MOVE)
    protected boolean blocksMoved() {
        // Because the budget is zero during MOVE_BLOCK, this fires when the queue drains or once
        // resetBudget restores the budget.
        return (
            toMove.isEmpty() ||
            movesBudget != 0
        );
    }

    @Event(State.NAMES.POST_MOVE)
    protected boolean postMove() {
        // Guards against posting the same batch twice; any later entry before INIT_TO_MOVE does
        // nothing.
        if (moveOperation == -1) {
            return false;
        }
        moveOperation = -1;
        // Items and fluids collected during the batch are handed over before the progress message
        // is sent.
        pendingMove.actuallyGivePlayerStuff();
        pendingMove.playSounds();
        postMessage();
        return true;
    }

    @Transition(from = State.NAMES.POST_MOVE, to = State.NAMES.INIT_TO_MOVE)
    protected boolean moveAgain() {
        if (moveOperation != -1) {
            return false;
        }
        // Loops only when work remains and the budget has been refilled; otherwise the machine
        // waits here.
        return (
            getRemainingAmount() > 0 &&
            movesBudget != 0
        );
    }

    @Transition(from = State.NAMES.POST_MOVE, to = State.NAMES.COMPLETE)
    protected boolean moveComplete() {
        if (moveOperation != -1) {
            return false;
        }
        // Both transitions need moveOperation to be -1, so completion is decided only after the
        // batch has been posted.
        return getRemainingAmount() == 0;
    }
    @Event(State.NAMES.COMPLETE)
    protected boolean completeMove() {
        // finishMove also reports any items that were never delivered.
        finishMove();
        MMUtils.sendInfoToPlayer(player, "mm.info.finished_move");
        return true;
    }

    @Transition(from = State.NAMES.COMPLETE, to = State.NAMES.FINISH)
    protected boolean moveCompleted() {
        // finished is set only by finishMove, so FINISH is reached only after that hand-over has
        // run.
        return finished;
    }
}
