/*
 * The host's part, in short: it creates the stand-in server, world and player, runs the mod's
 * init, gives the player a manipulator set to build a 3x3x3 cube with the items and charge it
 * needs, and uses the item. Then it ticks the world, as the game would, until the build is done,
 * and prints the cube layer by layer and the player's chat.
 */
package example;

import com.talvoza.matter_manipulator.MMMod;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.hooks.MMTickHandler;
import com.talvoza.matter_manipulator.common.items.manipulator.BlockSpecList;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

public class Example {

    public static void main(String[] args) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        WorldServer world = new WorldServer(0);
        EntityPlayerMP player = new EntityPlayerMP(world);
        // Puts the player at y 64, the bottom layer of the cube, because tryConsumePower compares
        // this field with each block's y when it adds the distance surcharge.
        player.field_70163_u = 64;
        // Init has to run before the next statement reads MANIPULATORS, because the map stays
        // empty until init fills it.
        new MMMod().init(new FMLInitializationEvent());

        ItemStack manipulator = new ItemStack(MMMod.MANIPULATORS.get(ItemMatterManipulator.ManipulatorTier.TIER_1), 1, 0);
        MMState state = new MMState();
        state.config.placeMode = MMState.PlaceMode.GEOMETRY;
        state.config.shape = MMState.Shape.CUBE;
        // The two corners cover x and z from 2 to 4 and y from 64 to 66, which are the same ranges
        // the print loops below read.
        state.config.coordA = new Location(world, 2, 64, 2);
        state.config.coordB = new Location(world, 4, 66, 4);
        // Each of the four lists holds a single spec, so each part of the cube gets one block
        // kind.
        state.config.corners = new BlockSpecList(spec(Blocks.field_150348_b));
        state.config.edges = new BlockSpecList(spec(Blocks.field_150347_e));
        state.config.faces = new BlockSpecList(spec(Blocks.field_150359_w));
        state.config.volumes = new BlockSpecList(spec(Blocks.field_150346_d));
        ItemMatterManipulator.setState(manipulator, state);
        // At EU_PER_BLOCK 128, a block of hardness 1 that is 16 blocks from the player costs 128 *
        // 2 * 2 = 512 EU, so this charge covers about 195 such placements.
        ItemMatterManipulator.setCharge(manipulator, 100_000);
        // Gives sixteen of each of the four block kinds, so tryConsumeItems can draw from
        // player.field_71071_by.
        for (Block block : new Block[] { Blocks.field_150348_b, Blocks.field_150347_e, Blocks.field_150359_w, Blocks.field_150346_d }) {
            player.field_71071_by.func_70441_a(new ItemStack(block, 16, 0));
        }

        // This call only starts the build; the loop after it is what moves the work forward.
        manipulator.func_77973_b().func_77659_a(manipulator, world, player);
        // Stops once the scheduler has no work left, or after 1000 passes at most, so a build that
        // never finishes cannot keep the program running.
        for (int tick = 0; tick < 1000 && MMTickHandler.getScheduler().iterator().hasNext(); tick++) {
            server.field_71315_w++;
            player.func_70071_h_();
            // Posts only the END phase, once per pass, after the player has ticked.
            MMTickHandler.onWorldTick(new TickEvent.WorldTickEvent(world, TickEvent.Phase.END));
        }
        player.func_71034_by();

        // Prints one block per y from 64 up: each printed row is a z from 2 to 4, and each column
        // is an x from 2 to 4 padded to 12 characters.
        for (int y = 64; y <= 66; y++) {
            System.out.println("y = " + y);
            for (int z = 2; z <= 4; z++) {
                StringBuilder row = new StringBuilder("  ");
                for (int x = 2; x <= 4; x++) row.append(String.format("%-12s", world.func_147439_a(x, y, z)));
                System.out.println(row);
            }
        }
        System.out.println("chat:");
        for (IChatComponent line : player.chat) {
            System.out.println("  " + line.func_150260_c());
        }
        // %.0f prints the double charge rounded to whole EU.
        System.out.printf("charge left: %.0f EU%n", ItemMatterManipulator.getCharge(manipulator));
    }

    private static BlockSpec spec(Block block) {
        // Uses meta 0 for both the item and the block, and gets the item from the block through
        // Item.func_150898_a.
        return new BlockSpec(Item.func_150898_a(block), 0, block, 0);
    }
}
