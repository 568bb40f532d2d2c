/*
 * Round-trips AiSchematicPreviewSnapshot and AiSchematicMesh through a FriendlyByteBuf: write
 * fills the buffer and read consumes it from the start. The tests check which snapshot fields are
 * clamped, how wrong-sized or null arrays are replaced, and how the weak flags are rebuilt when
 * none are sent. They also check that truncated or malformed mesh payloads read back as an empty
 * mesh rather than throwing. The helpers mesh, cells and payload build a small two-entry mesh and
 * a hand-made deflated mesh body with chosen length fields.
 */
package com.yourname.aipreview.schematic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 3 ride on these: snapshot and mesh write/read, their clamps and their guards on bad input. */
class PreviewWireTest {
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();

    @Test
    void snapshotRoundTripClampsAndBlanksWrongSizedGrids() {
        AiSchematicPreviewSnapshot s = new AiSchematicPreviewSnapshot();
        s.keys.addAll(List.of("a", "b"));
        s.selectedIndex = 1;
        s.selectedKey = "b";
        // Deliberately bad inputs: a null name, a negative size and counterweight count, a fire
        // score above 100, a negative survivability score, a too-short top colour array and a null
        // elevation array.
        s.displayName = null;
        s.error = "e";
        s.sizeX = -4;
        s.blockCount = 7;
        s.fireScore = 150;
        s.survivabilityScore = -5;
        s.mobilityScore = 42;
        s.counterweights = -3;
        s.topRgb = new byte[] {1, 2, 3};
        s.sideRgb[5] = 9;
        s.topElev = null;
        s.topLayer[7] = 3;
        s.mesh3d = mesh(new boolean[] {false, true});

        AiSchematicPreviewSnapshot r = AiSchematicPreviewSnapshot.read(written(s));
        assertEquals(List.of("a", "b"), r.keys);
        // The double space shows that the null displayName reads back as an empty string.
        assertEquals("1 b  e", r.selectedIndex + " " + r.selectedKey + " " + r.displayName + " " + r.error);
        // -4 → 0, 150 → 100, -5 → 0 and -3 → 0 are clamped, while blockCount 7 and mobility 42
        // pass unchanged.
        assertEquals("0 7 100 0 42 0", r.sizeX + " " + r.blockCount + " " + r.fireScore + " "
                + r.survivabilityScore + " " + r.mobilityScore + " " + r.counterweights);
        // The three-byte topRgb is replaced by an all-zero array of the full size, and the null
        // topElev by a full array of -1.
        assertArrayEquals(new byte[AiSchematicPreviewSnapshot.PREVIEW_RGB_BYTES], r.topRgb);
        assertEquals(9, r.sideRgb[5]);
        byte[] noElev = new byte[AiSchematicPreviewSnapshot.PREVIEW_MAP_BYTES];
        Arrays.fill(noElev, (byte) -1);
        assertArrayEquals(noElev, r.topElev);
        assertEquals(3, r.topLayer[7]);
        assertEquals(2, r.mesh3d.count());
    }

    @Test
    void cutMeshLeavesTheRestOfTheSnapshot() {
        AiSchematicPreviewSnapshot s = new AiSchematicPreviewSnapshot();
        s.keys.add("a");
        s.mesh3d = mesh(new boolean[2]);
        FriendlyByteBuf b = written(s);
        // Dropping the last three written bytes cuts the buffer's tail. Read is expected to keep
        // the keys and fall back to an empty mesh.
        b.writerIndex(b.writerIndex() - 3);

        AiSchematicPreviewSnapshot r = AiSchematicPreviewSnapshot.read(b);
        assertEquals(List.of("a"), r.keys);
        assertTrue(r.mesh3d.isEmpty());
    }

    @Test
    void meshRoundTripKeepsCellsMaterialsAndWeakBits() {
        AiSchematicMesh m = mesh(new boolean[] {true, false});
        FriendlyByteBuf b = buf();
        m.write(b);
        AiSchematicMesh r = AiSchematicMesh.read(b);
        // Read consumes exactly the bytes write produced.
        assertFalse(b.isReadable());
        assertArrayEquals(m.palette, r.palette);
        // The per-palette map survives: materialAt(0) gives back the state stored under "material"
        // for entry 0.
        assertSame(Blocks.f_50705_, r.materialAt(0).m_60734_());
        assertArrayEquals(m.x, r.x);
        assertArrayEquals(m.y, r.y);
        assertArrayEquals(m.pid, r.pid);
        assertArrayEquals(new boolean[] {true, false}, r.weak);
        // The sizes and the first float, 1.5, come back as sizeX to sizeZ and cx.
        assertEquals("3 2 1 1.5", r.sizeX + " " + r.sizeY + " " + r.sizeZ + " " + r.cx);

        // No weak bit sent: the reader classifies the cells from the palette (counterweight is weak).
        b = buf();
        mesh(new boolean[2]).write(b);
        assertArrayEquals(new boolean[] {false, true}, AiSchematicMesh.read(b).weak);
        b = buf();
        AiSchematicMesh.empty().write(b);
        // An empty mesh is a single byte, the leading flag that payload writes as true for a real
        // mesh.
        assertEquals(1, b.readableBytes());
        assertTrue(AiSchematicMesh.read(b).isEmpty());
    }

    @Test
    void meshReadReturnsEmptyOnBadLengthsAndCaps() {
        // Announcing the true plain length reads one cell. Announcing one byte more than the
        // deflated body holds, or one cell past MAX_BLOCKS, reads as empty.
        assertEquals(1, AiSchematicMesh.read(payload(cells(1), 0)).count());
        assertTrue(AiSchematicMesh.read(payload(cells(1), 1)).isEmpty());
        assertTrue(AiSchematicMesh.read(payload(cells(AiSchematicMesh.MAX_BLOCKS + 1), 0)).isEmpty());
        // The first value is the announced plain length and the second the compressed length, as
        // in payload. Either one negative or Integer.MAX_VALUE, with no body following, must give
        // an empty mesh.
        for (int[] lens : new int[][] {{-1, 0}, {Integer.MAX_VALUE, 0}, {10, -1}, {10, Integer.MAX_VALUE}}) {
            FriendlyByteBuf b = buf();
            b.writeBoolean(true);
            b.m_130130_(lens[0]);
            b.m_130130_(lens[1]);
            assertTrue(AiSchematicMesh.read(b).isEmpty());
        }
    }

    @SuppressWarnings("unchecked")
    private static AiSchematicMesh mesh(boolean[] weak) {
        // Fetches taov_core:counterweight from a registry by its id and takes its default state,
        // giving the palette a weak entry beside stone.
        BlockState weight = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7745_(
                new net.minecraft.resources.ResourceLocation("taov_core:counterweight")).m_49966_();
        // Palette entry 0 carries a "material" map and entry 1 an empty one. The last six
        // arguments are sizes 3, 2, 1 and floats 1.5, 1, 0.5, of which the first is read back as
        // cx.
        return new AiSchematicMesh(new BlockState[] {STONE, weight},
                new Map[] {Map.of("material", Blocks.f_50705_.m_49966_()), Map.of()},
                new short[] {0, 2}, new short[] {0, 1}, new short[] {0, 0}, new short[] {0, 1}, weak,
                3, 2, 1, 1.5F, 1F, 0.5F);
    }

    /** The raw body read expects: one stone palette entry, n cells at 0,0,0, no weak bytes, size 1. */
    private static FriendlyByteBuf cells(int n) {
        FriendlyByteBuf raw = buf();
        // Palette count 1, then the stone state as NBT.
        raw.m_130130_(1);
        raw.m_130079_(NbtUtils.m_129202_(STONE));
        raw.m_130130_(0);
        raw.m_130130_(n);
        // Seven zero bytes per cell put all n cells at 0,0,0 with palette entry 0.
        raw.writeBytes(new byte[n * 7]);
        // Zero weak bytes, so the reader has to classify the cells itself.
        raw.m_130130_(0);
        // Size 1 on each axis, followed by twelve zero bytes.
        raw.m_130130_(1);
        raw.m_130130_(1);
        raw.m_130130_(1);
        raw.writeBytes(new byte[12]);
        return raw;
    }

    /** Deflates the raw body into a mesh payload that announces {@code extra} more plain bytes than it has. */
    private static FriendlyByteBuf payload(FriendlyByteBuf raw, int extra) {
        byte[] plain = new byte[raw.readableBytes()];
        raw.readBytes(plain);
        Deflater d = new Deflater();
        d.setInput(plain);
        d.finish();
        byte[] packed = new byte[plain.length + 64];
        int n = d.deflate(packed);
        d.end();
        FriendlyByteBuf b = buf();
        b.writeBoolean(true);
        // The announced plain length is the body length plus extra, followed by the compressed
        // length and the deflated bytes. With extra 1, inflating falls one byte short of what is
        // announced.
        b.m_130130_(plain.length + extra);
        b.m_130130_(n);
        b.writeBytes(packed, 0, n);
        return b;
    }

    private static FriendlyByteBuf written(AiSchematicPreviewSnapshot s) {
        FriendlyByteBuf b = buf();
        s.write(b);
        return b;
    }

    private static FriendlyByteBuf buf() {
        // An unpooled heap buffer that grows as the tests write into it.
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
