// Stand-in for Minecraft 1.20.1's MapColor (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

/** The 62 vanilla map colours (id = position in the table below); fields for the ones the mod names. */
public class MapColor {
    private static final String TABLE = "NONE 000000, GRASS 7FB238, SAND F7E9A3, WOOL C7C7C7, FIRE FF0000, ICE A0A0FF,"
        + " METAL A7A7A7, PLANT 007C00, SNOW FFFFFF, CLAY A4A8B8, DIRT 976D4D, STONE 707070, WATER 4040FF,"
        + " WOOD 8F7748, QUARTZ FFFCF5, COLOR_ORANGE D87F33, COLOR_MAGENTA B24CD8, COLOR_LIGHT_BLUE 6699D8,"
        + " COLOR_YELLOW E5E533, COLOR_LIGHT_GREEN 7FCC19, COLOR_PINK F27FA5, COLOR_GRAY 4C4C4C,"
        + " COLOR_LIGHT_GRAY 999999, COLOR_CYAN 4C7F99, COLOR_PURPLE 7F3FB2, COLOR_BLUE 334CB2, COLOR_BROWN 664C33,"
        + " COLOR_GREEN 667F33, COLOR_RED 993333, COLOR_BLACK 191919, GOLD FAEE4D, DIAMOND 5CDBD5, LAPIS 4A80FF,"
        + " EMERALD 00D93A, PODZOL 815631, NETHER 700200, TERRACOTTA_WHITE D1B1A1, TERRACOTTA_ORANGE 9F5224,"
        + " TERRACOTTA_MAGENTA 95576C, TERRACOTTA_LIGHT_BLUE 706C8A, TERRACOTTA_YELLOW BA8524,"
        + " TERRACOTTA_LIGHT_GREEN 677535, TERRACOTTA_PINK A04D4E, TERRACOTTA_GRAY 392923,"
        + " TERRACOTTA_LIGHT_GRAY 876B62, TERRACOTTA_CYAN 575C5C, TERRACOTTA_PURPLE 7A4958, TERRACOTTA_BLUE 4C3E5C,"
        + " TERRACOTTA_BROWN 4C3223, TERRACOTTA_GREEN 4C522A, TERRACOTTA_RED 8E3C2E, TERRACOTTA_BLACK 251610,"
        + " CRIMSON_NYLIUM BD3031, CRIMSON_STEM 943F61, CRIMSON_HYPHAE 5C191D, WARPED_NYLIUM 167E86,"
        + " WARPED_STEM 3A8E8C, WARPED_HYPHAE 562C3E, WARPED_WART_BLOCK 14B485, DEEPSLATE 646464, RAW_IRON D8AF93,"
        + " GLOW_LICHEN 7FA796";
    private static final Map<String, MapColor> BY_NAME = new HashMap<>();

    static {
        String[] entries = TABLE.split(",");
        for (int id = 0; id < entries.length; id++) {
            String[] e = entries[id].trim().split(" ");
            BY_NAME.put(e[0], new MapColor(e[0], id, Integer.parseInt(e[1], 16)));
        }
    }

    /** NONE */
    public static final MapColor f_283808_ = BY_NAME.get("NONE");
    /** WOOD */
    public static final MapColor f_283825_ = BY_NAME.get("WOOD");
    /** COLOR_ORANGE */
    public static final MapColor f_283750_ = BY_NAME.get("COLOR_ORANGE");
    /** PODZOL */
    public static final MapColor f_283819_ = BY_NAME.get("PODZOL");
    /** TERRACOTTA_ORANGE */
    public static final MapColor f_283895_ = BY_NAME.get("TERRACOTTA_ORANGE");
    /** TERRACOTTA_YELLOW */
    public static final MapColor f_283843_ = BY_NAME.get("TERRACOTTA_YELLOW");
    /** TERRACOTTA_BROWN */
    public static final MapColor f_283774_ = BY_NAME.get("TERRACOTTA_BROWN");

    /** col: 0xRRGGBB. */
    public final int f_283871_;
    private final String name;
    /**
     * The id stays private in this stub and is only seen through toString, whereas the game's
     * MapColor exposes its id as a public final field beside the colour.
     */
    private final int id;

    private MapColor(String name, int id, int col) {
        this.name = name;
        this.id = id;
        this.f_283871_ = col;
    }

    /** Stand-in only: the colour with that vanilla field name (e.g. "STONE"), or null. */
    public static MapColor byName(String name) {
        return BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return "MapColor{" + name + ", id=" + id + ", col=" + String.format("0x%06X", f_283871_) + "}";
    }
}
