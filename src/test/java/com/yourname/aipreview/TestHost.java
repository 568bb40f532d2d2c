/*
 * Shared test harness. It prepares a game directory, builds the mod once per JVM, posts the
 * command event to its own dispatcher and creates a server, level and connected player. run
 * executes a command as that player and returns whatever preview screen is open; shown reads the
 * screen's private snapshot field. write saves gzip NBT files into the schematic folder, and Schem
 * builds their content with a deduplicating palette.
 */
package com.yourname.aipreview;

import com.mojang.brigadier.CommandDispatcher;
import com.yourname.aipreview.client.screen.AiSchematicPreviewScreen;
import com.yourname.aipreview.schematic.AiSchematicPreviewOps;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

/** Does Forge's part for the tests, as the example does: the mod once, a game dir, a level and a connected player. */
public final class TestHost {
    /**
     * Static flag, so the mod constructor and its channel registration run only once, however many
     * hosts the tests create.
     */
    private static boolean modConstructed;

    public final Path gameDir;
    public final ServerLevel level;
    public final ServerPlayer player;
    /**
     * Each host has its own dispatcher. Posting the event below registers /aipreview on it through
     * the already-subscribed mod.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public TestHost(Path gameDir) {
        this.gameDir = gameDir;
        // Resolved again for every host, because each test has its own temporary directory.
        FMLPaths.loadAbsolutePaths(gameDir);
        if (!modConstructed) {
            new AiPreviewMod();
            modConstructed = true;
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftServer server = new MinecraftServer();
        level = new ServerLevel(server, ResourceKey.m_135785_(
                ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld")));
        server.addLevel(level);
        player = new ServerPlayer(server, level, 0, 64, 0);
        NetworkRegistry.connect(player);
        // Clears the schematic cache, so files or state from an earlier test are not reused.
        AiSchematicPreviewOps.clearCache();
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Runs a chat command as the player and returns the preview screen it opened. */
    public AiSchematicPreviewScreen run(String command) throws Exception {
        // The command is passed to Brigadier as is, so it must not start with "/", unlike the
        // example host, which strips one.
        dispatcher.execute(command, new CommandSourceStack(player));
        return screen();
    }

    public static AiSchematicPreviewScreen screen() {
        // Null passes through the cast. A screen of another type throws ClassCastException.
        return (AiSchematicPreviewScreen) Minecraft.m_91087_().f_91080_;
    }

    /** The snapshot the screen shows (a private field of the screen). */
    public static AiSchematicPreviewSnapshot shown(AiSchematicPreviewScreen screen) throws Exception {
        // Depends on the screen's private field being named "snap"; renaming it breaks this lookup
        // at run time.
        Field f = AiSchematicPreviewScreen.class.getDeclaredField("snap");
        f.setAccessible(true);
        return (AiSchematicPreviewSnapshot) f.get(screen);
    }

    /** Writes {@code <gameDir>/ai_schematics/<key>.nbt} as gzip NBT. */
    public Path write(String key, CompoundTag root) throws IOException {
        // The key becomes the file name, with ".nbt" appended.
        Path file = gameDir.resolve("ai_schematics").resolve(key + ".nbt");
        Files.createDirectories(file.getParent());
        // try-with-resources closes the gzip stream, which writes its trailer. Without that, the
        // file would be an incomplete gzip.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            NbtIo.write(root, out);
        }
        return file;
    }

    /** Builds schematic content in the layout AiSchematicIO reads. */
    public static final class Schem {
        /**
         * Palette entries keyed "0", "1", … in the order they were first used.
         */
        private final CompoundTag palette = new CompoundTag();
        /**
         * Block entries keyed by insertion count, each holding a pos and a paletteId.
         */
        private final CompoundTag blocks = new CompoundTag();
        /**
         * Block-entity tags, keyed the same way as blocks.
         */
        private final CompoundTag bes = new CompoundTag();
        private final CompoundTag content = new CompoundTag();

        /** Adds a block; {@code props} is "key=value,…" or empty. */
        public Schem block(int x, int y, int z, String name, String props) {
            // Reuses an existing palette id when both name and properties match, so repeated
            // blocks share one entry.
            String id = paletteId(name, props);
            CompoundTag e = new CompoundTag();
            e.m_128356_("pos", BlockPos.m_121882_(x, y, z));
            e.m_128405_("paletteId", Integer.parseInt(id));
            // Each new block's key is the current entry count, so keys stay unique and in
            // insertion order.
            blocks.m_128365_(String.valueOf(blocks.m_128431_().size()), e);
            return this;
        }

        public Schem box(int x0, int y0, int z0, int x1, int y1, int z1, String name) {
            // Both corners are included. box(0, 0, 0, 2, 0, 2, …) adds 3 × 1 × 3 = 9 blocks.
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) block(x, y, z, name, "");
            return this;
        }

        public Schem be(int x, int y, int z, String id, CompoundTag extra) {
            CompoundTag t = extra == null ? new CompoundTag() : extra.m_6426_();
            // id and the x, y, z coordinates are set after extra's contents, so they override any
            // of the same keys given in extra.
            t.m_128359_("id", id);
            t.m_128405_("x", x);
            t.m_128405_("y", y);
            t.m_128405_("z", z);
            bes.m_128365_(String.valueOf(bes.m_128431_().size()), t);
            return this;
        }

        public Schem put(String key, CompoundTag value) {
            content.m_128365_(key, value);
            return this;
        }

        public CompoundTag content() {
            // Extra entries added through put go first, so the palette, block and block-entity
            // keys written next replace any of the same names.
            CompoundTag c = content.m_6426_();
            c.m_128365_("offset_palette", palette.m_6426_());
            c.m_128365_("block_data", blocks.m_6426_());
            // saved_be_tags is included only when the condition on bes allows it, so a schematic
            // without block entities need not carry that key.
            if (!bes.m_128456_()) c.m_128365_("saved_be_tags", bes.m_6426_());
            return c;
        }

        /** The content wrapped as the files store it. */
        public CompoundTag root() {
            CompoundTag root = new CompoundTag();
            root.m_128365_("schematicsContent", content());
            return root;
        }

        private String paletteId(String name, String props) {
            for (String k : palette.m_128431_()) {
                CompoundTag e = palette.m_128469_(k);
                // Properties are compared through their string form against the tag that props
                // would build.
                if (e.m_128461_("Name").equals(name) && e.m_128469_("Properties").toString().equals(propsTag(props).toString())) return k;
            }
            // A new id is the current palette size as a string, continuing the sequence 0, 1, 2,
            // ….
            String id = String.valueOf(palette.m_128431_().size());
            CompoundTag e = new CompoundTag();
            e.m_128359_("Name", name);
            // An entry without properties stores no Properties tag at all.
            if (!props.isEmpty()) e.m_128365_("Properties", propsTag(props));
            palette.m_128365_(id, e);
            return id;
        }

        private static CompoundTag propsTag(String props) {
            CompoundTag p = new CompoundTag();
            // Example: "facing=north, half=top" gives the two entries facing and half, with spaces
            // trimmed. Blank pieces, such as those from an empty string or a trailing comma, are
            // skipped. Each remaining piece must contain "=".
            for (String kv : props.split(",")) {
                if (kv.isBlank()) continue;
                String[] parts = kv.split("=");
                p.m_128359_(parts[0].trim(), parts[1].trim());
            }
            return p;
        }
    }
}
