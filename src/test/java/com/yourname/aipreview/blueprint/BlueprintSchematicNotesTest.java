/*
 * Exercises the sketch notes kept with a blueprint. Strokes are added in order and the last one is
 * undone. The same strokes must then come back from three encodings: an NBT tag, a compressed byte
 * array and a network buffer. A second test checks the caps on stroke count, points per stroke,
 * text length, colour index and packed size, and how oversized or empty input is read. A third
 * shows that an erase stroke removes only nearby strokes on its own view and is not kept itself.
 */
package com.yourname.aipreview.blueprint;

import static com.yourname.aipreview.blueprint.BlueprintSchematicNotes.*;
import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;

import java.util.Random;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** Job 13: sketch notes. */
class BlueprintSchematicNotesTest {
    /**
     * Reads xy as x,y pairs; an odd trailing value is ignored. The short cast wraps large values,
     * so 40000 becomes -25536.
     */
    static Stroke stroke(int view, int tool, String text, int... xy) {
        Stroke s = new Stroke();
        s.view = (byte) view;
        s.tool = (byte) tool;
        s.text = text;
        for (int i = 0; i + 1 < xy.length; i += 2) s.points.add(new short[]{(short) xy[i], (short) xy[i + 1]});
        return s;
    }

    @Test
    void addUndoAndEveryEncodingKeepStrokesInOrder() {
        BlueprintSchematicNotes notes = new BlueprintSchematicNotes();
        notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, "", 1, 2, 3, 4));
        notes.addStroke(stroke(VIEW_SIDE, TOOL_TEXT, "gun", 40000, 7));
        notes.addStroke(stroke(VIEW_TOP, TOOL_CIRCLE, "", 9, 9, 12, 9));
        // Undo removes the circle stroke, the most recent one, and reports true.
        assertTrue(notes.undoLast());
        assertEquals(2, notes.strokes.size());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer is written once and read last in the loop below, since reading consumes it.
        notes.writeNet(buf);
        for (BlueprintSchematicNotes back : new BlueprintSchematicNotes[]{
                load(notes.save()), fromCompressedBytes(notes.toCompressedBytes()), readNet(buf)}) {
            assertEquals(notes.save(), back.save());
        }
        // The text of the second stroke survives the tag round trip.
        assertEquals("gun", load(notes.save()).strokes.get(1).text);
        notes.clear();
        // Undo on empty notes returns false.
        assertFalse(notes.undoLast());
    }

    @Test
    void capsApply() {
        BlueprintSchematicNotes notes = new BlueprintSchematicNotes();
        // A stroke with no points is not stored at all.
        notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, ""));
        assertTrue(notes.isEmpty(), "a stroke without points is dropped");
        // Adds MAX_STROKES + 1 strokes whose first x equals their index, one more than the cap.
        for (int i = 0; i <= MAX_STROKES; i++) notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, "", i, 0));
        assertEquals(MAX_STROKES, notes.strokes.size());
        // The stroke with x 0 was evicted, so the stroke with x 1 now comes first.
        assertEquals(1, notes.strokes.get(0).points.get(0)[0], "oldest evicted first");

        // All-zero coordinates; the stroke has five points more than the cap and text ten
        // characters over it.
        int[] xy = new int[(MAX_POINTS + 5) * 2];
        Stroke big = stroke(VIEW_TOP, TOOL_TEXT, "x".repeat(MAX_TEXT + 10), xy);
        // Colour 9 lies outside 0..7 and loads back as 1.
        big.color = 9;
        BlueprintSchematicNotes one = new BlueprintSchematicNotes();
        one.addStroke(big);
        for (BlueprintSchematicNotes back : new BlueprintSchematicNotes[]{
                load(one.save()), fromCompressedBytes(one.toCompressedBytes())}) {
            Stroke s = back.strokes.get(0);
            assertEquals(MAX_POINTS, s.points.size());
            assertEquals(MAX_TEXT, s.text.length());
            assertEquals(1, s.color, "colour index kept in 0..7");
        }

        // A fixed seed keeps the random points repeatable; values across the whole 16-bit range
        // compress poorly, which pushes the packed size past the cap.
        Random r = new Random(3);
        BlueprintSchematicNotes noisy = new BlueprintSchematicNotes();
        for (int i = 0; i < MAX_STROKES; i++) {
            int[] p = new int[MAX_POINTS * 2];
            for (int j = 0; j < p.length; j++) p[j] = r.nextInt(65536);
            noisy.addStroke(stroke(VIEW_SIDE, TOOL_PEN, "", p));
        }
        // Packing trims the notes object itself: oldest strokes are dropped until the bytes fit,
        // so its stroke count afterwards matches what unpacking returns.
        byte[] packed = noisy.toCompressedBytes();
        assertTrue(packed.length > 0 && packed.length <= MAX_BYTES);
        assertTrue(noisy.strokes.size() < MAX_STROKES, "oldest strokes dropped to fit");
        assertEquals(noisy.strokes.size(), fromCompressedBytes(packed).strokes.size());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Writes the value MAX_BYTES + 513 and then that many zero bytes; reading must give empty
        // notes instead of decoding the oversized payload.
        buf.m_130130_(MAX_BYTES + 513);
        buf.writeBytes(new byte[MAX_BYTES + 513]);
        assertTrue(readNet(buf).isEmpty());
        // Zero bytes unpack to empty notes rather than failing.
        assertTrue(fromCompressedBytes(new byte[0]).isEmpty());
    }

    @Test
    void eraserRemovesOnlyNearStrokesOnItsView() {
        BlueprintSchematicNotes notes = new BlueprintSchematicNotes();
        // The eraser at (10,10) on the top view is 5 from this stroke's first point, so the stroke
        // is removed.
        notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, "", 15, 10, 60, 60));
        // About 28 from the eraser, so it stays.
        notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, "", 30, 30));
        // Same point as the eraser but on the side view, so it stays.
        notes.addStroke(stroke(VIEW_SIDE, TOOL_PEN, "", 10, 10));
        // A text stroke 12 from the eraser is removed, since text is hit within 14.
        notes.addStroke(stroke(VIEW_TOP, TOOL_TEXT, "hi", 10, 22));
        // A pen point at the same distance of 12 is kept, so the pen hit radius is smaller.
        notes.addStroke(stroke(VIEW_TOP, TOOL_PEN, "", 10, 22));
        notes.addStroke(stroke(VIEW_TOP, TOOL_ERASE, "", 10, 10));
        // The three left are the far top stroke, the side stroke and the last pen stroke; the
        // eraser itself is not stored.
        assertEquals(3, notes.strokes.size());
        assertEquals(30, notes.strokes.get(0).points.get(0)[0]);
        assertEquals(VIEW_SIDE, notes.strokes.get(1).view);
        assertEquals(TOOL_PEN, notes.strokes.get(2).tool, "text hit within 14, pen point at 12 kept");
    }
}
