/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Properties;

import cpw.mods.fml.common.Loader;

/** Translates from each loaded mod's assets/MODID/lang/en_US.lang on the class path. */
public class StatCollector {

    private static Properties table;

    private static Properties table() {
        if (table == null) {
            table = new Properties();
            for (String mod : Loader.MODS) {
                try (InputStream in = StatCollector.class.getResourceAsStream("/assets/" + mod + "/lang/en_US.lang")) {
                    if (in != null) table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return table;
    }

    /** translateToLocal: the key itself when it has no translation */
    public static String func_74838_a(String key) {
        return table().getProperty(key, key);
    }

    /** translateToLocalFormatted */
    public static String func_74837_a(String key, Object... args) {
        try {
            return String.format(func_74838_a(key), args);
        } catch (IllegalFormatException e) {
            return "Format error: " + func_74838_a(key);
        }
    }

    /** canTranslate */
    public static boolean func_94522_b(String key) {
        return table().containsKey(key);
    }
}
