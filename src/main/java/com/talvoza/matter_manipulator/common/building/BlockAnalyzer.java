/*
 * The two sides of configuring a tile: what an analysis records about a tile (an integration), and
 * what the build offers while the record is applied (the apply context: the position, the player,
 * power and items).
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.common.items.manipulator.MMConfig;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;
import com.talvoza.matter_manipulator.common.utils.BigFluidStack;
import com.talvoza.matter_manipulator.common.utils.BigItemStack;

import it.unimi.dsi.fastutil.booleans.BooleanObjectImmutablePair;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class BlockAnalyzer {

    public interface IBlockApplyContext {

        World getWorld();

        int getX();

        int getY();

        int getZ();

        TileEntity getTileEntity();

        EntityPlayer getRealPlayer();

        MMConfig getConfig();

        /**
         * Pays for one action of the given complexity; false when the charge can't pay.
         */
        boolean tryApplyAction(double complexity);

        /**
         * Takes all of the requested items or none; the pair says which and holds what was taken.
         */
        BooleanObjectImmutablePair<List<BigItemStack>> tryConsumeItems(List<BigItemStack> requested, int flags);

        void givePlayerItems(List<BigItemStack> items);

        void givePlayerFluids(List<BigFluidStack> fluids);

        void warn(IChatComponent message);

        void error(IChatComponent message);
    }

    /**
     * What an analysis recorded about one mod's side of a tile.
     */
    public interface ITileAnalysisIntegration {

        /**
         * Makes the tile at the context's position match the record; true when anything changed.
         */
        boolean apply(IBlockApplyContext ctx);

        /**
         * Turns the record's sides the way the transform turns coordinates.
         */
        void transform(Transform transform);
    }
}
