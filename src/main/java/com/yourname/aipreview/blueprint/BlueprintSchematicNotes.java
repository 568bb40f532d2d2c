/*
 * Holds freehand sketch strokes for a blueprint's top and side views in one capped list that
 * callers add to, erase from and undo. There are two stored forms. Stroke.save and load build a
 * compound of short keys with a flat point array. toCompressedBytes and fromCompressedBytes use a
 * compact binary layout that is deflated, and writeNet, readNet and copy all go through them. The
 * limits on strokes, points and text are applied both when writing and when reading. Encoding can
 * remove the oldest strokes from the live list when the packed result is too large.
 */
package com.yourname.aipreview.blueprint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Sketch strokes drawn over a blueprint's top and side views, stored as NBT or as
 * compressed bytes for network transfer.
 */
public final class BlueprintSchematicNotes {

    public static final int MAX_STROKES = 96;
    public static final int MAX_POINTS = 48;
    public static final int MAX_TEXT = 24;
    /**
     * Ceiling on the deflated size; readNet accepts lengths up to 512 bytes above it, and
     * fromCompressedBytes inflates into a buffer twice this size.
     */
    public static final int MAX_BYTES = 12_000;

    public static final int VIEW_TOP = 0;
    public static final int VIEW_SIDE = 1;

    public static final int TOOL_PEN = 0;
    public static final int TOOL_CIRCLE = 1;
    public static final int TOOL_TEXT = 2;
    public static final int TOOL_ERASE = 3;


    // ARGB line colours for the sketch palette.
    public static final int[] PALETTE = {
            0xFFE53935, // red
            0xFFFF9800, // orange
            0xFFFDD835, // yellow
            0xFF43A047, // green
            0xFF1E88E5, // blue
            0xFF8E24AA, // purple
            0xFF212121, // near black
            0xFFF5F5F5, // white
    };

    /**
     * One sketch mark. view says which view it belongs to, and color indexes PALETTE. A text
     * stroke is anchored at its first point, which eraseNear treats specially.
     */
    public static final class Stroke {
        public byte view = VIEW_TOP;
        public byte tool = TOOL_PEN;
        public byte color = 0;
        /** Grid points; each coordinate is treated as an unsigned 16-bit value. */
        public final List<short[]> points = new ArrayList<>();
        public String text = "";

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128344_("v", this.view);
            t.m_128344_("t", this.tool);
            t.m_128344_("c", this.color);
            if (this.text != null && !this.text.isEmpty()) {
                t.m_128359_("s", this.text.length() > MAX_TEXT ? this.text.substring(0, MAX_TEXT) : this.text);
            }
            // Only the first 48 points are written, flattened into x,y pairs. Masking with 0xFFFF
            // stores a negative short such as -1 as 65535, so (3,4),(-1,2) becomes [3,4,65535,2].
            int n = Math.min(MAX_POINTS, this.points.size());
            int[] xy = new int[n * 2];
            for (int i = 0; i < n; i++) {
                short[] p = this.points.get(i);
                xy[i * 2] = p[0] & 0xFFFF;
                xy[i * 2 + 1] = p[1] & 0xFFFF;
            }
            t.m_128385_("p", xy);
            return t;
        }

        public static Stroke load(CompoundTag t) {
            if (t == null) {
                return null;
            }
            Stroke s = new Stroke();
            // view and tool are taken as stored. color is masked to 0..7, the eight palette slots,
            // so a stored 9 loads as 1.
            s.view = t.m_128445_("v");
            s.tool = t.m_128445_("t");
            s.color = (byte) (t.m_128445_("c") & 7);
            s.text = t.m_128441_("s") ? t.m_128461_("s") : "";
            int[] xy = t.m_128465_("p");
            // Any trailing odd element is ignored. The short cast turns 65535 back into -1, which
            // restores the original bits.
            for (int i = 0; i + 1 < xy.length && s.points.size() < MAX_POINTS; i += 2) {
                s.points.add(new short[]{(short) xy[i], (short) xy[i + 1]});
            }
            return s;
        }
    }

    public final List<Stroke> strokes = new ArrayList<>();

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // Strokes beyond the first 96 in the list are not saved.
        int n = Math.min(MAX_STROKES, this.strokes.size());
        for (int i = 0; i < n; i++) {
            list.add(this.strokes.get(i).save());
        }
        tag.m_128365_("strokes", list);
        return tag;
    }

    public static BlueprintSchematicNotes load(CompoundTag tag) {
        BlueprintSchematicNotes notes = new BlueprintSchematicNotes();
        // A null or empty tag yields notes with no strokes rather than null.
        if (tag == null || tag.m_128456_()) {
            return notes;
        }
        // 10 = compound tag type
        ListTag list = tag.m_128437_("strokes", 10);
        for (int i = 0; i < list.size() && notes.strokes.size() < MAX_STROKES; i++) {
            Stroke s = Stroke.load(list.m_128728_(i));
            // Strokes with no points are dropped, the same rule addStroke applies.
            if (s != null && !s.points.isEmpty()) {
                notes.strokes.add(s);
            }
        }
        return notes;
    }

    public boolean isEmpty() {
        return this.strokes.isEmpty();
    }

    public void clear() {
        this.strokes.clear();
    }

    public void addStroke(Stroke s) {
        if (s == null || s.points.isEmpty()) {
            return;
        }
        // An eraser stroke is never stored; it only removes strokes it touches.
        if (s.tool == TOOL_ERASE) {
            this.eraseNear(s);
            return;
        }
        // When the list is full the oldest strokes are evicted from the front. With 96 strokes,
        // adding one removes index 0 and then appends.
        while (this.strokes.size() >= MAX_STROKES) {
            this.strokes.remove(0);
        }
        this.strokes.add(s);
    }

    /** Remove strokes close to any point of the eraser path. */
    public void eraseNear(Stroke eraser) {
        if (eraser == null || eraser.points.isEmpty()) {
            return;
        }
        // A squared radius (56.25) lets the distance test skip a square root. Only strokes in the
        // eraser's own view can be hit.
        final float hit = 7.5f * 7.5f;
        Iterator<Stroke> it = this.strokes.iterator();
        while (it.hasNext()) {
            Stroke s = it.next();
            if (s.view != eraser.view) {
                continue;
            }
            boolean hitStroke = false;
            for (short[] ep : eraser.points) {
                for (short[] p : s.points) {
                    float dx = (ep[0] & 0xFFFF) - (p[0] & 0xFFFF);
                    float dy = (ep[1] & 0xFFFF) - (p[1] & 0xFFFF);
                    if (dx * dx + dy * dy <= hit) {
                        hitStroke = true;
                        break;
                    }
                }
                // Text strokes also count as hit within 14 units of their anchor point. This is
                // checked for each eraser point, so a short eraser path near the label still
                // removes it.
                if (s.tool == TOOL_TEXT && !s.points.isEmpty()) {
                    short[] first = s.points.get(0);
                    float dx = (ep[0] & 0xFFFF) - (first[0] & 0xFFFF);
                    float dy = (ep[1] & 0xFFFF) - (first[1] & 0xFFFF);
                    if (dx * dx + dy * dy <= 14f * 14f) {
                        hitStroke = true;
                        break;
                    }
                }
                if (hitStroke) {
                    break;
                }
            }
            if (hitStroke) {
                it.remove();
            }
        }
    }

    /**
     * Removes the most recently appended stroke; erased strokes cannot be restored this way.
     */
    public boolean undoLast() {
        if (this.strokes.isEmpty()) {
            return false;
        }
        this.strokes.remove(this.strokes.size() - 1);
        return true;
    }

    /**
     * Raw layout: an unsigned short stroke count, then per stroke the view, tool and color bytes,
     * the text written with writeUTF (at most 24 chars), a point-count byte and the x,y shorts.
     * The result is then deflated at BEST_SPEED.
     */
    public byte[] toCompressedBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
            DataOutputStream dos = new DataOutputStream(bos);
            int n = Math.min(MAX_STROKES, this.strokes.size());
            dos.writeShort(n);
            for (int i = 0; i < n; i++) {
                Stroke s = this.strokes.get(i);
                dos.writeByte(s.view);
                dos.writeByte(s.tool);
                dos.writeByte(s.color);
                String tx = s.text == null ? "" : s.text;
                if (tx.length() > MAX_TEXT) {
                    tx = tx.substring(0, MAX_TEXT);
                }
                dos.writeUTF(tx);
                int pn = Math.min(MAX_POINTS, s.points.size());
                dos.writeByte(pn);
                for (int j = 0; j < pn; j++) {
                    short[] p = s.points.get(j);
                    dos.writeShort(p[0]);
                    dos.writeShort(p[1]);
                }
            }
            dos.flush();
            byte[] raw = bos.toByteArray();
            Deflater def = new Deflater(Deflater.BEST_SPEED);
            def.setInput(raw);
            def.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream(raw.length / 2 + 32);
            byte[] chunk = new byte[512];
            while (!def.finished()) {
                int k = def.deflate(chunk);
                // Stops if deflate produces nothing, so a stalled deflater cannot loop forever.
                if (k <= 0) {
                    break;
                }
                packed.write(chunk, 0, k);
            }
            def.end();
            byte[] out = packed.toByteArray();
            // This changes the notes themselves: the oldest stroke is removed for good and the
            // whole stream is rebuilt recursively. If a single remaining stroke still exceeds the
            // limit, an empty array is returned and that stroke stays in the list.
            if (out.length > MAX_BYTES) {
                // Drop the oldest stroke and retry until it fits.
                if (this.strokes.size() > 1) {
                    this.strokes.remove(0);
                    return this.toCompressedBytes();
                }
                return new byte[0];
            }
            return out;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static BlueprintSchematicNotes fromCompressedBytes(byte[] packed) {
        BlueprintSchematicNotes notes = new BlueprintSchematicNotes();
        if (packed == null || packed.length == 0) {
            return notes;
        }
        try {
            Inflater inf = new Inflater();
            inf.setInput(packed);
            // Only one inflate call is made into a 24,000-byte buffer, so raw data beyond that is
            // cut off. A stroke cut off mid-way raises an exception, and the strokes read before
            // it are kept.
            byte[] raw = new byte[MAX_BYTES * 2];
            int n = inf.inflate(raw);
            inf.end();
            if (n <= 0) {
                return notes;
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(raw, 0, n));
            int count = dis.readUnsignedShort();
            for (int i = 0; i < count && notes.strokes.size() < MAX_STROKES; i++) {
                Stroke s = new Stroke();
                s.view = dis.readByte();
                s.tool = dis.readByte();
                s.color = (byte) (dis.readByte() & 7);
                s.text = dis.readUTF();
                int pn = dis.readUnsignedByte();
                // The point count is an unsigned byte, so up to 255 is read, but only the first 48
                // pairs are consumed. Any extra pairs would be parsed as the next stroke.
                for (int j = 0; j < pn && j < MAX_POINTS; j++) {
                    s.points.add(new short[]{dis.readShort(), dis.readShort()});
                }
                if (!s.points.isEmpty()) {
                    notes.strokes.add(s);
                }
            }
        } catch (Exception ignored) {
        }
        return notes;
    }

    public void writeNet(FriendlyByteBuf buf) {
        byte[] data = this.toCompressedBytes();
        // A zero length is written for an empty encoding and no payload follows. Encoding may drop
        // old strokes from this object before sending.
        buf.m_130130_(data.length);
        if (data.length > 0) {
            buf.writeBytes(data);
        }
    }

    public static BlueprintSchematicNotes readNet(FriendlyByteBuf buf) {
        int len = buf.m_130242_();
        // A length of zero or above 12,512 gives empty notes instead of allocating an array of
        // that size.
        if (len <= 0 || len > MAX_BYTES + 512) {
            return new BlueprintSchematicNotes();
        }
        byte[] data = new byte[len];
        buf.readBytes(data);
        return fromCompressedBytes(data);
    }

    /**
     * The byte round trip gives copied strokes and points, with text cut to 24 characters, colours
     * masked and the size limit applied, which may also trim this object's own list.
     */
    public BlueprintSchematicNotes copy() {
        return fromCompressedBytes(this.toCompressedBytes());
    }
}
