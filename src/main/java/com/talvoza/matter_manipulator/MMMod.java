/*
 * The mod class that the loader finds by its annotation. Its init creates and registers a
 * manipulator item for each tier; the tick handler is found by the event bus through its own
 * annotation.
 */
package com.talvoza.matter_manipulator;

import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.EnumMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(modid = MMMod.MODID, name = "Matter Manipulator", version = "1.0.0")
public class MMMod {

    public static final String MODID = "matter-manipulator";

    public static final Logger LOG = LogManager.getLogger("Matter Manipulator");

    /**
     * Filled by init, one item per tier.
     */
    public static final Map<ItemMatterManipulator.ManipulatorTier, ItemMatterManipulator> MANIPULATORS =
        new EnumMap<>(ItemMatterManipulator.ManipulatorTier.class);

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        for (ItemMatterManipulator.ManipulatorTier tier : ItemMatterManipulator.ManipulatorTier.values()) {
            ItemMatterManipulator item = new ItemMatterManipulator(tier);
            GameRegistry.registerItem(item, "itemMatterManipulator" + tier.ordinal());
            MANIPULATORS.put(tier, item);
        }
    }
}
