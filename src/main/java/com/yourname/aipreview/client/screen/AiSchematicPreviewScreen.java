/*
 * Shows a client-side catalog of ship blueprints that the server sends as an
 * AiSchematicPreviewSnapshot. A filterable list sits on the left, and a stage shows either a 2D
 * top-down pixel map or a 3D voxel render, with a side thumbnail in the header and a data panel
 * with meters below. Selection changes are only requested: list clicks, paging, the wheel, the
 * capture button and refresh each send an AiSchematicSelectPacket, and the reply comes back
 * through applySnapshot, which replaces `snap` and resets view, armor and filter state. layout()
 * rebuilds every region field from the window size and runs again before drawing, presses and
 * scrolls, so painting and hit tests share the same rectangles. View state lives in fields that
 * buttons and mouse handlers change and the drawing code reads.
 */
package com.yourname.aipreview.client.screen;

import com.yourname.aipreview.blueprint.AircraftBlueprint;
import com.yourname.aipreview.blueprint.BlueprintShipClassify;
import com.yourname.aipreview.client.BlockNbtMatcher;
import com.yourname.aipreview.client.armortest.ArmorTestController;
import com.yourname.aipreview.client.armortest.ArmorTestPanel;
import com.yourname.aipreview.network.AiPreviewNetwork;
import com.yourname.aipreview.network.AiSchematicSelectPacket;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;
import com.yourname.aipreview.util.WeightFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * AI 蓝图预览界面：左侧列表 + 2D/3D 视图 + 底部数据面板。
 */
public class AiSchematicPreviewScreen extends Screen {
    // 界面配色
    private static final int FRAME = 0xFF1C1E22;
    private static final int FRAME_EDGE = 0xFF0C0D10;
    private static final int CHROME = 0xFF2A2D33;
    private static final int CHROME_HI = 0xFF3A3E46;

    private static final int TEXT = 0xFFE6E8EC;
    private static final int MUTED = 0xFF9AA0AA;
    private static final int FAINT = 0xFF6A707A;
    private static final int ACCENT = 0xFFD4B45A;
    private static final int ACCENT_DIM = 0x88D4B45A;

    // 蓝图底板
    private static final int BP = 0xFF486E92;
    private static final int BP_DARK = 0xFF3A5A78;
    private static final int BP_GRID = 0x335A88B0;
    private static final int BP_GRID_MAJ = 0x556A98C0;

    private static final int LIST_BG = 0xFF22252B;
    private static final int LIST_SEL = 0xFF3A4550;
    private static final int LIST_HOVER = 0xFF2E343C;

    private static final int METER_BG = 0xFF181A1E;
    private static final int METER_FIRE = 0xFFC05040;
    private static final int METER_ARMOR = 0xFF6A8A9A;
    private static final int METER_MOB = 0xFF4A9A70;

    /**
     * Current snapshot. It is never null: the constructor substitutes an empty snapshot, and
     * applySnapshot keeps the old one when handed null.
     */
    private AiSchematicPreviewSnapshot snap;

    /**
     * Screen-space geometry cached by layout(). Readers outside drawing must call layout() first,
     * as the press and scroll handlers do, or they test against a stale window size.
     */
    private int left;
    private int top;
    private int W;
    private int H;
    private int headerH;
    private int footerH;
    private int listW;
    private int pad;
    private int listX;
    private int listY;
    private int listH;
    private int stageX;
    private int stageY;
    private int stageW;
    private int stageH;
    private int infoY;
    private int infoH;
    /**
     * Index into filteredIdx of the first visible row. The wheel may push it out of range;
     * drawList brings it back into 0..maxScroll before any row is drawn.
     */
    private int listScroll;
    /**
     * One-shot request for drawList to scroll the selected row into view. drawList clears it on
     * the next frame whether or not the selection was visible.
     */
    private boolean listToSelection = true;

    // 3D 视图状态
    private float viewYaw = 145F;
    private float viewPitch = 28F;
    private float viewZoom = 1F;
    private boolean dragging3d;
    private double dragLastX;
    private double dragLastY;
    private boolean view2d;
    private boolean weaknessOn = true;
    private final ArmorTestController armor = new ArmorTestController();
    /**
     * In armor mode a left press is held here as a possible shot instead of a drag. Release fires
     * it, while moving more than 4 px first turns it into a rotation. armorClickX/Y keep the press
     * point for that distance test.
     */
    private boolean pendingArmorClick;
    private double armorClickX;
    private double armorClickY;

    private EditBox nameBox;
    private Button viewButton;
    private Button armorButton;
    private EditBox nbtBox;
    /**
     * Matcher parsed from nbtBox. It is null when the box is blank or parsing fails, and the 3D
     * renderer receives it as-is.
     */
    private BlockNbtMatcher customXray;
    private String customXrayStatus = "";
    private WeightFormat.Mode weightMode = WeightFormat.Mode.AUTO;
    /**
     * Height reserved at the top of the list column for the two edit boxes. drawList and the press
     * handler both add it, plus a 13 px header, to find where rows start.
     */
    private int listFilterH = 40;
    /**
     * Positions in snap.keys that pass the name filter, in catalog order. Rows, paging and the
     * selection test all work through these indices, never through the key strings.
     */
    private final List<Integer> filteredIdx = new ArrayList<>();
    /**
     * When non-empty, this wins over customXrayStatus in the list header. applySnapshot rewrites
     * or clears it depending on the reply.
     */
    private String nameSearchStatus = "";

    public AiSchematicPreviewScreen(AiSchematicPreviewSnapshot snapshot) {
        super(Component.m_237113_("AI 蓝图预览"));
        // The filter is built before any widget exists, so nameBox is null here and every key
        // passes.
        this.snap = snapshot == null ? new AiSchematicPreviewSnapshot() : snapshot;
        rebuildNameFilter();
    }

    /**
     * Takes the server's reply. Zoom and any drag are reset, but yaw and pitch are kept so the
     * camera angle survives paging. A null argument only refreshes state against the current
     * snapshot.
     */
    public void applySnapshot(AiSchematicPreviewSnapshot snapshot) {
        if (snapshot != null) {
            this.snap = snapshot;
        }
        dragging3d = false;
        viewZoom = 1F;
        // The 3D cache and the armor hit index are both tied to the previous mesh, so they are
        // dropped and rebuilt before the next frame renders or fires at the new one.
        SchematicGui3dRenderer.invalidateCache();
        armor.clearShot();
        armor.ensureIndex(this.snap.mesh3d);
        rebuildNameFilter();
        listToSelection = true;
        // Status precedence: a server error wins, trimmed to 11 characters plus an ellipsis. Next,
        // a key with the live: prefix marks a captured ship. Otherwise only a leftover capture
        // status is cleared, and other messages stay.
        if (this.snap.error != null && !this.snap.error.isEmpty()) {
            nameSearchStatus = trim(this.snap.error, 12);
        } else if (this.snap.selectedKey != null && this.snap.selectedKey.startsWith("live:")) {
            nameSearchStatus = "实船✓";
        } else if (nameSearchStatus != null && nameSearchStatus.startsWith("捕获")) {
            nameSearchStatus = "";
        }
        // The hit count shown next to the NBT box depends on snap.mesh3d, so it is recomputed for
        // the new mesh using the text already typed.
        if (nbtBox != null) {
            onNbtChanged(nbtBox.m_94155_());
        }
    }

    /**
     * Example with a 800x480 window: W = 672, H = 412 (0.86*480 = 412.8, truncated), left = 64,
     * top = 34. Then listH = 412-64-28-72-18 = 230, stageW = 672-148-20-8 = 496, and infoY =
     * 34+412-28-72-4 = 342.
     */
    private void layout() {
        W = Mth.m_14045_((int) (this.f_96543_ * 0.84), 520, 820);
        H = Mth.m_14045_((int) (this.f_96544_ * 0.86), 340, 520);
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;
        pad = 10;
        headerH = 64;
        footerH = 28;
        listW = 148;
        infoH = 72;
        listFilterH = 40;

        listX = left + pad;
        listY = top + headerH + 6;
        // The list and the stage share the band between the header and the info panel; the 18 px
        // covers the 6 px gap under the header and the margins above the info panel.
        listH = H - headerH - footerH - infoH - 18;

        stageX = listX + listW + 8;
        stageY = listY;
        stageW = W - listW - pad * 2 - 8;
        stageH = listH;

        infoY = top + H - footerH - infoH - 4;
    }

    @Override
    protected void m_7856_() {
        // Widgets are recreated from scratch each time this runs, so every toggle button takes its
        // first label from the current field value rather than a fixed default.
        layout();
        this.m_169413_();

        // 左列顶部：船名过滤 / 按名捕获实船；NBT 透视输入
        int fx = listX + 3;
        int fy = listY + 2;
        int fw = listW - 6;
        // The name box is 30 px narrower than the column, leaving room for the 28 px capture
        // button and a 2 px gap.
        nameBox = new EditBox(this.f_96547_, fx, fy, fw - 30, 14, Component.m_237113_("船名"));
        nameBox.m_94199_(96);
        nameBox.m_257771_(Component.m_237113_("VS船名→实船预览"));
        nameBox.m_94182_(true);
        nameBox.m_94202_(TEXT);
        // Every keystroke refilters the list; capturing by name only happens through the button or
        // the key handler.
        nameBox.m_94151_(this::onNameFilterChanged);
        this.m_142416_(nameBox);

        this.m_142416_(new RadarGuiTheme.StyledButton(
                fx + fw - 28, fy, 28, 14, Component.m_237113_("捕获"),
                btn -> previewByName()));

        // The NBT box sits one row below the name box and spans the full column width, since it
        // has no button beside it.
        nbtBox = new EditBox(this.f_96547_, fx, fy + 16, fw, 14, Component.m_237113_("NBT"));
        nbtBox.m_94199_(256);
        nbtBox.m_257771_(Component.m_237113_("方块id/NBT透视"));
        nbtBox.m_94182_(true);
        nbtBox.m_94202_(TEXT);
        nbtBox.m_94151_(this::onNbtChanged);
        this.m_142416_(nbtBox);

        // 底栏：翻页 / 单位 / 装甲 / 2D / 弱点 / 刷新 / 关闭
        int by = top + H - footerH + 4;
        int bw = 64;
        this.m_142416_(new RadarGuiTheme.StyledButton(
                left + pad, by, bw, 18, Component.m_237113_("◀ 上一艘"), btn -> selectDelta(-1)));
        this.m_142416_(new RadarGuiTheme.StyledButton(
                left + pad + bw + 6, by, bw, 18, Component.m_237113_("下一艘 ▶"), btn -> selectDelta(1)));
        // Cycles weightMode and relabels itself. drawInfo reads the mode on the next frame, so no
        // other state needs updating.
        this.m_142416_(new RadarGuiTheme.StyledButton(
                left + pad + bw * 2 + 14, by, 52, 18, Component.m_237113_("单位" + weightMode.label), btn -> {
            weightMode = weightMode.next();
            btn.m_93666_(Component.m_237113_("单位" + weightMode.label));
        }));
        int rx = left + W - pad;
        this.m_142416_(new RadarGuiTheme.StyledButton(
                rx - 48, by, 48, 18, Component.m_237113_("关闭"), btn -> m_7379_()));
        // Refresh re-requests the current selectedKey; the server's answer comes back through
        // applySnapshot like any other selection.
        this.m_142416_(new RadarGuiTheme.StyledButton(
                rx - 48 - 56, by, 48, 18, Component.m_237113_("刷新"), btn -> AiPreviewNetwork.INSTANCE.sendToServer(
                new AiSchematicSelectPacket(snap.selectedKey))));
        this.m_142416_(new RadarGuiTheme.StyledButton(
                rx - 48 - 56 - 56, by, 48, 18,
                Component.m_237113_(weaknessOn ? "关弱点" : "弱点"), btn -> {
            weaknessOn = !weaknessOn;
            btn.m_93666_(Component.m_237113_(weaknessOn ? "关弱点" : "弱点"));
        }));
        // Switching to 2D turns armor mode off, because the armor panel and shots exist only in
        // the 3D view. armorButton is assigned after this lambda is built, but the lambda reads
        // the field only when clicked, by which time it is set.
        viewButton = this.m_142416_(new RadarGuiTheme.StyledButton(
                rx - 48 - 56 - 56 - 48, by, 40, 18,
                Component.m_237113_(view2d ? "3D" : "2D"), btn -> {
            view2d = !view2d;
            if (view2d) {
                armor.enabled = false;
            }
            btn.m_93666_(Component.m_237113_(view2d ? "3D" : "2D"));
            armorButton.m_93666_(Component.m_237113_(armor.enabled ? "关装甲" : "装甲"));
        }));
        // Enabling armor forces the 3D view and turns on its x-ray. Disabling it drops the last
        // shot so nothing stale is drawn when it is turned back on.
        armorButton = this.m_142416_(new RadarGuiTheme.StyledButton(
                rx - 48 - 56 - 56 - 48 - 56, by, 48, 18,
                Component.m_237113_(armor.enabled ? "关装甲" : "装甲"), btn -> {
            armor.enabled = !armor.enabled;
            if (armor.enabled) {
                view2d = false;
                armor.xrayEnabled = true;
            } else {
                armor.clearShot();
            }
            btn.m_93666_(Component.m_237113_(armor.enabled ? "关装甲" : "装甲"));
            viewButton.m_93666_(Component.m_237113_(view2d ? "3D" : "2D"));
        }));

        // Widgets now exist, so the filter is rebuilt against whatever text nameBox holds rather
        // than the empty query used by the constructor.
        rebuildNameFilter();
    }

    /**
     * A new query invalidates the old scroll position and any capture or error message, and asks
     * drawList to bring the selection back into view.
     */
    private void onNameFilterChanged(String raw) {
        rebuildNameFilter();
        nameSearchStatus = "";
        listScroll = 0;
        listToSelection = true;
    }

    /** 左列「过滤船名」：按输入实时过滤列表。 */
    private void rebuildNameFilter() {
        filteredIdx.clear();
        if (snap == null || snap.keys == null) {
            return;
        }
        // Both sides go through normalizeToken, so a query of "big-s" becomes "bigs". An empty
        // query keeps every index.
        String q = nameBox == null ? "" : nameBox.m_94155_().trim();
        String qn = normalizeToken(q);
        for (int i = 0; i < snap.keys.size(); i++) {
            if (qn.isEmpty() || keyMatches(snap.keys.get(i), qn)) {
                filteredIdx.add(i);
            }
        }
    }

    /**
     * A key passes if the query appears in either the raw key or its display name. For key
     * "3-Big_Ship", the display name "Big Ship" normalizes to "bigship", which contains "bigs".
     */
    private static boolean keyMatches(String key, String qn) {
        if (qn.isEmpty()) {
            return true;
        }
        String kn = normalizeToken(key);
        String dn = normalizeToken(displayName(key));
        return kn.contains(qn) || dn.contains(qn);
    }

    /**
     * Drops spaces, underscores and hyphens and lowercases the rest, so "Big_Ship", "big ship" and
     * "BIG-SHIP" all become "bigship". Null becomes an empty string.
     */
    private static String normalizeToken(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '_' || c == '-') {
                continue;
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * Sends the trimmed text exactly as typed, not normalized, as the selection key. The status
     * set here is later cleared by applySnapshot, which recognises its prefix.
     */
    private void previewByName() {
        String q = nameBox == null ? "" : nameBox.m_94155_().trim();
        if (q.isEmpty()) {
            nameSearchStatus = "输入船名";
            return;
        }
        nameSearchStatus = "捕获中…";
        AiPreviewNetwork.INSTANCE.sendToServer(new AiSchematicSelectPacket(q));
    }

    /**
     * Three outcomes: blank text clears the matcher and status; unparseable text clears the
     * matcher but reports the failure; a valid matcher is kept and its hits in the current mesh
     * are counted.
     */
    private void onNbtChanged(String raw) {
        if (raw == null || raw.isBlank()) {
            customXray = null;
            customXrayStatus = "";
            return;
        }
        BlockNbtMatcher m = BlockNbtMatcher.parse(raw);
        if (m == null) {
            customXray = null;
            customXrayStatus = "格式无效";
            return;
        }
        customXray = m;
        int n = SchematicGui3dRenderer.countCustomMatches(snap.mesh3d, m);
        customXrayStatus = n > 0 ? "命中 " + n : "无匹配";
    }

    /**
     * Only sends a request and leaves snap.selectedIndex alone; the list and header move when the
     * server's snapshot arrives. Wrapping uses floorMod, so stepping back from the first entry
     * reaches the last.
     */
    private void selectDelta(int delta) {
        if (snap.keys == null || snap.keys.isEmpty()) {
            return;
        }
        // 在过滤结果内翻页（与列表一致）
        if (filteredIdx.size() > 1 && filteredIdx.size() < snap.keys.size()) {
            int cur = -1;
            for (int i = 0; i < filteredIdx.size(); i++) {
                if (filteredIdx.get(i) == snap.selectedIndex) {
                    cur = i;
                    break;
                }
            }
            if (cur < 0) {
                cur = 0;
            }
            int nextFi = Math.floorMod(cur + delta, filteredIdx.size());
            String key = snap.keys.get(filteredIdx.get(nextFi));
            AiPreviewNetwork.INSTANCE.sendToServer(new AiSchematicSelectPacket(key));
            return;
        }
        // Example with 4 keys, selectedIndex 0 and delta -1: floorMod(-1, 4) = 3, the last key.
        int next = Math.floorMod(snap.selectedIndex + delta, snap.keys.size());
        AiPreviewNetwork.INSTANCE.sendToServer(new AiSchematicSelectPacket(snap.keys.get(next)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Layers are painted back to front. The armor panel is drawn after the stage so it covers
        // the stage's right side, and the super call comes last so the widgets sit on top of
        // everything. The armor animation advances a fixed 0.045 per call, not by pt.
        layout();
        if (armor.enabled) {
            armor.tickAnim(0.045F);
        }
        this.m_280273_(g);
        drawFrame(g);
        drawHeader(g);
        drawList(g, mx, my);
        drawStage(g);
        drawInfo(g);
        if (armor.enabled && !view2d) {
            int panelW = 168;
            int panelX = stageX + stageW - panelW - 6;
            int panelY = stageY + 8;
            int panelH = stageH - 16;
            ArmorTestPanel.draw(g, this.f_96547_, armor, panelX, panelY, panelW, panelH);
        }
        super.m_88315_(g, mx, my, pt);
    }

    private void drawFrame(GuiGraphics g) {
        // Four nested fills and two borders: a 4 px shade outside the frame, a 2 px edge, the
        // body, two bevel borders, then an inner fill starting 4 px in.
        g.m_280509_(left - 4, top - 4, left + W + 4, top + H + 4, 0xAA000000);
        g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, FRAME_EDGE);
        g.m_280509_(left, top, left + W, top + H, FRAME);
        RadarGuiTheme.drawBorder(g, left, top, W, H, CHROME_HI);
        RadarGuiTheme.drawBorder(g, left + 2, top + 2, W - 4, H - 4, CHROME);
        // 内层底色
        g.m_280509_(left + 4, top + 4, left + W - 4, top + H - 4, METER_BG);
    }

    private void drawHeader(GuiGraphics g) {
        int hx = left + 6;
        int hy = top + 6;
        int hw = W - 12;
        g.m_280509_(hx, hy, hx + hw, hy + headerH - 4, CHROME);
        g.m_280509_(hx, hy, hx + hw, hy + 1, CHROME_HI);
        g.m_280509_(hx, hy + headerH - 5, hx + hw, hy + headerH - 4, FRAME_EDGE);
        g.m_280509_(hx, hy, hx + 3, hy + headerH - 4, ACCENT);

        // A null or empty name falls back to a fixed title, and the title is then uppercased.
        String title = snap.displayName == null || snap.displayName.isEmpty()
                ? "AI SCHEMATIC" : snap.displayName;
        title = title.toUpperCase();
        g.m_280056_(this.f_96547_, title, hx + 14, hy + 10, TEXT, false);

        String key = snap.selectedKey == null ? "" : snap.selectedKey;
        // The index is shown 1-based, so selectedIndex 0 of 12 reads "1 / 12". A server error
        // takes the spot next to it in place of infoLine.
        String idx = snap.keys.isEmpty()
                ? ""
                : (snap.selectedIndex + 1) + " / " + snap.keys.size();
        g.m_280056_(this.f_96547_, trim(key, 42), hx + 14, hy + 26, FAINT, false);
        if (!idx.isEmpty()) {
            g.m_280056_(this.f_96547_, idx, hx + 14, hy + 40, MUTED, false);
        }
        if (snap.error != null && !snap.error.isEmpty()) {
            g.m_280056_(this.f_96547_, trim(snap.error, 36), hx + 80, hy + 40, 0xFFE06050, false);
        } else if (snap.infoLine != null && !snap.infoLine.isEmpty()) {
            g.m_280056_(this.f_96547_, trim(snap.infoLine, 36), hx + 80, hy + 40, MUTED, false);
        }

        // 侧视缩略（像素）
        int sideW = 150;
        int sideH = 48;
        int sx = hx + hw - sideW - 8;
        int sy = hy + 6;
        drawBlueprintPlate(g, sx, sy, sideW, sideH);
        // The side thumbnail gets no elevation, layer or gun maps, so every pixel uses the default
        // flat shading. It does drop near-black pixels, keep its orientation and use the fancy
        // shadow and outline passes.
        paintRgb(g, sx + 4, sy + 4, sideW - 8, sideH - 14, snap.sideRgb, null, null, null, 0, true, true, weaknessOn);
        g.m_280056_(this.f_96547_, "SIDE", sx + 5, sy + sideH - 10, ACCENT_DIM, false);
    }

    private void drawList(GuiGraphics g, int mx, int my) {
        g.m_280509_(listX, listY, listX + listW, listY + listH, LIST_BG);
        RadarGuiTheme.drawBorder(g, listX, listY, listW, listH, CHROME);

        g.m_280509_(listX + 1, listY + 1, listX + listW - 1, listY + listFilterH, 0xFF1A1C20);
        int catalogTop = listY + listFilterH;
        g.m_280509_(listX + 1, catalogTop, listX + listW - 1, catalogTop + 12, 0xFF16181C);
        // The header shows the filtered count only when the filter removed something; otherwise it
        // shows the fixed catalog label.
        String catLabel = filteredIdx.size() < snap.keys.size()
                ? "过滤 " + filteredIdx.size() : "CATALOG";
        g.m_280056_(this.f_96547_, catLabel, listX + 6, catalogTop + 2, ACCENT, false);
        // Statuses beginning with 命中 or → get one color and all others another. The text is
        // trimmed to 10 characters and right-aligned 4 px from the column edge.
        String status = nameSearchStatus != null && !nameSearchStatus.isEmpty()
                ? nameSearchStatus : (customXrayStatus != null ? customXrayStatus : "");
        if (!status.isEmpty()) {
            int col = status.startsWith("命中") || status.startsWith("→")
                    ? 0xFF5AD4C0 : 0xFFE07060;
            String t = trim(status, 10);
            g.m_280056_(this.f_96547_, t, listX + listW - 4 - this.f_96547_.m_92895_(t), catalogTop + 2, col, false);
        }

        int rowH = 13;
        int listBodyTop = catalogTop + 13;
        // With listH 230 and listFilterH 40, rows start 53 px below listY, so viewRows =
        // (230-53-2)/13 = 13. With 26 filtered keys, maxScroll = 13.
        int viewRows = Math.max(1, (listY + listH - listBodyTop - 2) / rowH);
        int total = filteredIdx.size();
        int maxScroll = Math.max(0, total - viewRows);

        int selInFilter = -1;
        for (int fi = 0; fi < filteredIdx.size(); fi++) {
            if (filteredIdx.get(fi) == snap.selectedIndex) {
                selInFilter = fi;
                break;
            }
        }
        // The selected row is pulled into view once after a new snapshot or a filter change, so the
        // wheel can scroll it away in between.
        if (selInFilter >= 0 && listToSelection) {
            if (selInFilter < listScroll) {
                listScroll = selInFilter;
            }
            if (selInFilter >= listScroll + viewRows) {
                listScroll = selInFilter - viewRows + 1;
            }
        }
        listToSelection = false;
        // Limiting after the pull-into-view keeps the selection visible when it is near the end;
        // for the selected entry at filtered position 25 of 26, listScroll becomes 13.
        listScroll = Mth.m_14045_(listScroll, 0, maxScroll);

        for (int i = 0; i < viewRows; i++) {
            int fi = listScroll + i;
            if (fi >= filteredIdx.size()) {
                break;
            }
            int idx = filteredIdx.get(fi);
            int ry = listBodyTop + i * rowH;
            boolean sel = idx == snap.selectedIndex;
            // Hover spans the full column width, but only rows that exist are drawn, so empty
            // space below the last entry never highlights.
            boolean hover = mx >= listX && mx < listX + listW && my >= ry && my < ry + rowH;
            if (sel) {
                g.m_280509_(listX + 1, ry, listX + listW - 1, ry + rowH, LIST_SEL);
                g.m_280509_(listX + 1, ry, listX + 3, ry + rowH, ACCENT);
            } else if (hover) {
                g.m_280509_(listX + 1, ry, listX + listW - 1, ry + rowH, LIST_HOVER);
            }
            String label = trim(displayName(snap.keys.get(idx)), 16);
            g.m_280056_(this.f_96547_, label, listX + 8, ry + 3, sel ? TEXT : MUTED, false);
        }
        // The thumb length is proportional to the visible share. With trackH 175, 13 of 26 rows
        // gives thumbH = 175*13/26 = 87. The thumb then moves through the remaining 88 px as
        // listScroll goes from 0 to maxScroll.
        if (maxScroll > 0) {
            int trackH = listY + listH - listBodyTop - 2;
            int thumbH = Math.max(12, trackH * viewRows / Math.max(1, total));
            int thumbY = listBodyTop + (trackH - thumbH) * listScroll / maxScroll;
            g.m_280509_(listX + listW - 3, thumbY, listX + listW - 1, thumbY + thumbH, ACCENT_DIM);
        }
    }

    private void drawStage(GuiGraphics g) {
        drawBlueprintPlate(g, stageX, stageY, stageW, stageH);
        int tick = 10;
        int c = ACCENT_DIM;
        // Eight thin fills draw an L-shaped 10 px corner mark in each corner of the stage, 4 px in
        // from the edge.
        g.m_280509_(stageX + 4, stageY + 4, stageX + 4 + tick, stageY + 5, c);
        g.m_280509_(stageX + 4, stageY + 4, stageX + 5, stageY + 4 + tick, c);
        g.m_280509_(stageX + stageW - 4 - tick, stageY + 4, stageX + stageW - 4, stageY + 5, c);
        g.m_280509_(stageX + stageW - 5, stageY + 4, stageX + stageW - 4, stageY + 4 + tick, c);
        g.m_280509_(stageX + 4, stageY + stageH - 5, stageX + 4 + tick, stageY + stageH - 4, c);
        g.m_280509_(stageX + 4, stageY + stageH - 4 - tick, stageX + 5, stageY + stageH - 4, c);
        g.m_280509_(stageX + stageW - 4 - tick, stageY + stageH - 5, stageX + stageW - 4, stageY + stageH - 4, c);
        g.m_280509_(stageX + stageW - 5, stageY + stageH - 4 - tick, stageX + stageW - 4, stageY + stageH - 4, c);

        // The caption and legend depend on the mode: 2D shows its flammable and counterweight
        // counts only when highlighting is on; 3D shows a hint for armor, highlight or plain
        // viewing.
        if (view2d) {
            g.m_280056_(this.f_96547_, weaknessOn ? "2D 俯视 · 红=危重/配重" : "2D 俯视",
                    stageX + 10, stageY + 6, 0xAAD0E0F0, false);
            g.m_280056_(this.f_96547_, "TOP", stageX + stageW - 28, stageY + stageH - 12, 0x66C0D0E0, false);
            if (weaknessOn) {
                String cnt = "危重 " + snap.flammableAreas + " · 配重 " + snap.counterweights;
                g.m_280056_(this.f_96547_, cnt, stageX + 10, stageY + stageH - 12, 0xFFFF6070, false);
            }
        } else {
            String hint;
            if (armor.enabled) {
                hint = "装甲测试 · 左键试射 · 右键旋转";
            } else if (weaknessOn) {
                hint = "3D 弱点透视 · 拖拽旋转 · 滚轮缩放";
            } else {
                hint = "3D · 拖拽旋转 · 滚轮缩放";
            }
            g.m_280056_(this.f_96547_, hint, stageX + 10, stageY + 6,
                    armor.enabled ? 0xFFE8C070 : (weaknessOn ? 0xFFFF8090 : 0xAAD0E0F0), false);
            // The color legend follows whichever x-ray is active: the armor test's own switch in
            // armor mode, otherwise the highlight toggle.
            boolean showLegend = armor.enabled ? armor.xrayEnabled : weaknessOn;
            if (showLegend) {
                g.m_280056_(this.f_96547_, "红=配重 橙=危重 黄=炮座",
                        stageX + stageW - 148, stageY + stageH - 12, 0xAAFFD070, false);
            }
            if (customXray != null) {
                g.m_280056_(this.f_96547_, "青=自定义NBT" + (customXrayStatus.isEmpty() ? "" : " · " + customXrayStatus),
                        stageX + 10, stageY + stageH - 12, 0xFF5AD4C0, false);
            }
        }

        // The draw area is inset 12 px on the sides, 18 px at the top for the caption and 14 px at
        // the bottom for the legend. In armor mode it loses another 176 px (168 px panel plus
        // margins), but never shrinks below 40 px. The release handler repeats this arithmetic to
        // place shots.
        int drawX = stageX + 12;
        int drawY = stageY + 18;
        int drawW = stageW - 24;
        int drawH = stageH - 32;
        if (armor.enabled && !view2d) {
            drawW = Math.max(40, drawW - 176);
        }

        // With no 3D mesh, the stage falls back to the 2D map even while the 3D view is selected.
        // rotateMode 2 turns the top map upright only when its content is taller than wide.
        if (view2d || snap.mesh3d == null || snap.mesh3d.isEmpty()) {
            // 2D 俯视；无 3D 体素时同样走此路径
            g.m_280588_(drawX, drawY, drawX + drawW, drawY + drawH);
            paintRgb(g, drawX, drawY, drawW, drawH,
                    snap.topRgb, snap.topElev, snap.topLayer, snap.topGunId, 2, false, true, weaknessOn);
            g.m_280618_();
            return;
        }

        // The index is checked again every frame so the hit index always matches the mesh being
        // rendered.
        armor.ensureIndex(snap.mesh3d);
        // The armor object is passed only in armor mode. The renderer gets null otherwise, along
        // with the highlight toggle as its x-ray flag.
        boolean xray = armor.enabled ? armor.xrayEnabled : weaknessOn;
        g.m_280588_(drawX, drawY, drawX + drawW, drawY + drawH);
        SchematicGui3dRenderer.render(g, snap.mesh3d, drawX, drawY, drawW, drawH,
                viewYaw, viewPitch, viewZoom, xray, armor.enabled ? armor : null, customXray);
        g.m_280618_();
    }

    private void drawInfo(GuiGraphics g) {
        int ix = left + pad;
        int iw = W - pad * 2;
        g.m_280509_(ix, infoY, ix + iw, infoY + infoH, CHROME);
        RadarGuiTheme.drawBorder(g, ix, infoY, iw, infoH, FRAME_EDGE);
        g.m_280509_(ix, infoY, ix + iw, infoY + 1, CHROME_HI);

        g.m_280056_(this.f_96547_, "SHIP DATA", ix + 8, infoY + 5, ACCENT, false);

        // Zero sizes, counts and speeds show a dash instead of a number; tonnage formatting is
        // left entirely to WeightFormat with the chosen unit mode.
        String dim = snap.sizeX > 0
                ? snap.sizeX + " × " + snap.sizeY + " × " + snap.sizeZ
                : "—";
        String blocks = snap.blockCount > 0 ? snap.blockCount + " blocks" : "—";
        String tons = WeightFormat.formatTons(snap.weightTons, weightMode);
        String kn = snap.speedKn > 0 ? "~" + snap.speedKn + " 节" : "—";

        int col1 = ix + 8;
        int ty = infoY + 18;
        drawFact(g, col1, ty, "尺寸", dim);
        drawFact(g, col1 + 150, ty, "方块", blocks);
        drawFact(g, col1, ty + 14, "排水", tons);
        drawFact(g, col1 + 150, ty + 14, "航速", kn);
        if (snap.summary != null && !snap.summary.isEmpty()) {
            g.m_280056_(this.f_96547_, trim(snap.summary, 42), col1, ty + 32, MUTED, false);
        }

        // The meters are anchored 250 px from the panel's right edge and are 230 px wide, so their
        // left edge moves with the window while the facts stay left-aligned.
        int mx = ix + iw - 250;
        int fire = snap.fireScore;
        int surv = snap.survivabilityScore;
        int mob = snap.mobilityScore;
        // 服务端未给分数时，从摘要 / 重量 / 航速粗估
        if (fire == 0 && surv == 0 && mob == 0
                && snap.cannonControllers == 0 && snap.flammableAreas == 0 && snap.counterweights == 0) {
            fire = estimateFireFallback();
            surv = estimateSurvFallback();
            mob = estimateMobilityFallback();
        }
        drawMeter(g, mx, infoY + 16, 230, "火力", fire, METER_FIRE);
        drawMeter(g, mx, infoY + 34, 230, "生存性", surv, METER_ARMOR);
        drawMeter(g, mx, infoY + 52, 230, "机动", mob, METER_MOB);
    }

    private void drawFact(GuiGraphics g, int x, int y, String label, String value) {
        g.m_280056_(this.f_96547_, label, x, y, FAINT, false);
        g.m_280056_(this.f_96547_, value, x + 28, y, TEXT, false);
    }

    /** 横向像素条；0 分时画虚线 */
    private void drawMeter(GuiGraphics g, int x, int y, int w, String label, int pct, int fill) {
        // Example with w = 230: the bar is 202 px. At 50 percent fw = 101, so the fill runs from
        // bx+1 to bx+100, and a 1 px highlight is drawn along its top row.
        pct = Mth.m_14045_(pct, 0, 100);
        g.m_280056_(this.f_96547_, label, x, y, MUTED, false);
        int bx = x + 28;
        int bw = w - 28;
        int bh = 7;
        g.m_280509_(bx, y + 1, bx + bw, y + 1 + bh, METER_BG);
        RadarGuiTheme.drawBorder(g, bx, y + 1, bw, bh, FRAME_EDGE);
        if (pct > 0) {
            int fw = Math.max(2, bw * pct / 100);
            g.m_280509_(bx + 1, y + 2, bx + fw - 1, y + bh, fill);
            g.m_280509_(bx + 1, y + 2, bx + fw - 1, y + 3, 0x44FFFFFF);
        } else {
            // At zero a row of 3 px dashes every 6 px replaces the fill.
            for (int i = 2; i < bw - 2; i += 6) {
                g.m_280509_(bx + i, y + 4, bx + Math.min(i + 3, bw - 2), y + 5, 0x33444A55);
            }
        }
    }

    /** 服务端尚未带 fireScore 时的摘要兜底估算 */
    private int estimateFireFallback() {
        // Adds weighted counts of weapon words found in the summary. For "钢炮4 机炮2" the score is
        // 4*12 + 2*4 = 56. The result never exceeds 100.
        String s = snap.summary == null ? "" : snap.summary;
        int score = 0;
        score += countToken(s, "钢炮") * 12;
        score += countToken(s, "铸铁") * 8;
        score += countToken(s, "青铜") * 6;
        score += countToken(s, "机炮") * 4;
        score += countToken(s, "鱼雷") * 10;
        score += countToken(s, "火炮底座") * 5;
        score += countToken(s, "底座") * 5;
        return Math.min(100, score);
    }

    private int estimateSurvFallback() {
        // With no flammable or counterweight counts the score follows tonnage: 9000 t gives
        // 100*(1-e^-1) = 63.2, truncated to 63, and it approaches 100 as tonnage grows. Otherwise
        // 50 flammable areas and 500 counterweights give raw = 50 + 70 = 120 and 100*(1-e^-0.4615)
        // ≈ 37.
        if (snap.flammableAreas <= 0 && snap.counterweights <= 0) {
            if (snap.weightTons <= 0) {
                return 0;
            }
            double t = snap.weightTons;
            return Mth.m_14045_((int) (100 * (1 - Math.exp(-t / 9000.0))), 0, 100);
        }
        double raw = snap.flammableAreas * 1.0 + snap.counterweights * 0.14;
        return Mth.m_14045_((int) Math.round(100 * (1 - Math.exp(-raw / 260.0))), 0, 100);
    }

    private int estimateMobilityFallback() {
        // Three points per knot: 20 kn gives 60, and anything from 34 kn up gives 100.
        if (snap.speedKn > 0) {
            return Mth.m_14045_(snap.speedKn * 3, 0, 100);
        }
        return 0;
    }

    private static int countToken(String s, String key) {
        // Looks only at the first occurrence of the key and reads the digits right after it as a
        // count. "鱼雷12" gives 12, while a bare "鱼雷" or "鱼雷0" gives 1, and an absent key gives 0.
        int i = s.indexOf(key);
        if (i < 0) {
            return 0;
        }
        int end = i + key.length();
        int n = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            n = n * 10 + (s.charAt(end) - '0');
            end++;
        }
        return n > 0 ? n : 1;
    }

    /** 蓝图底板 + 网格 */
    private void drawBlueprintPlate(GuiGraphics g, int x, int y, int w, int h) {
        // The dark stripes fall where i is both a multiple of 3 and of 9, so rows 0, 9 and 18 get
        // a translucent black line; `shade` only decides whether to draw. Grid lines follow every
        // 24 px, starting 24 px in from the top-left corner.
        g.m_280509_(x, y, x + w, y + h, BP);
        for (int i = 0; i < h; i += 3) {
            int shade = i % 9 == 0 ? BP_DARK : 0;
            if (shade != 0) {
                g.m_280509_(x, y + i, x + w, y + i + 1, 0x22000000);
            }
        }
        // 网格
        for (int gx = x + 24; gx < x + w; gx += 24) {
            g.m_280509_(gx, y, gx + 1, y + h, BP_GRID);
        }
        for (int gy = y + 24; gy < y + h; gy += 24) {
            g.m_280509_(x, gy, x + w, gy + 1, BP_GRID);
        }
        RadarGuiTheme.drawBorder(g, x, y, w, h, 0xFF1A2838);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x33FFFFFF);
    }

    /**
     * 像素图渲染（2D 俯视 / 侧视）。
     */
    private void paintRgb(GuiGraphics g, int px, int py, int pw, int ph, byte[] rgb, byte[] elevMap, byte[] layerMap,
                          byte[] gunIdMap, int rotateMode, boolean punchDark, boolean fancy) {
        // Forwards with highlighting always on, which is what the 2D and side views rely on unless
        // they use the longer form.
        paintRgb(g, px, py, pw, ph, rgb, elevMap, layerMap, gunIdMap, rotateMode, punchDark, fancy, true);
    }

    /**
     * @param rotateMode 0=不转 1=顺时针90 2=智能（内容高大于宽时旋转）
     * @param punchDark 近黑像素打透
     * @param fancy 阴影/断崖压暗/等高线/描边
     * @param showWeakness 弱点高亮（关=仅自然上色）
     */
    private void paintRgb(GuiGraphics g, int px, int py, int pw, int ph, byte[] rgb, byte[] elevMap, byte[] layerMap,
                          byte[] gunIdMap, int rotateMode, boolean punchDark, boolean fancy, boolean showWeakness) {
        // Pipeline: unpack the packed RGB, optionally drop near-black pixels, and find the content
        // bounds to decide on rotation. Next it rotates all four maps together, finds bounds
        // again, and fits the content with a whole-pixel cell size. Last, it shades each cell and
        // paints the shadow, fills, contours and outlines in that order.
        final int WEAPON = BlueprintShipClassify.Layer.WEAPON.id;
        final int srcW = AircraftBlueprint.PREVIEW_W;
        final int srcH = AircraftBlueprint.PREVIEW_H;
        int[] argb = AircraftBlueprint.unpackRgb565(rgb);
        // Only an all-zero image gets the placeholder text. An image that turns empty after
        // near-black pixels are dropped returns silently at the bounds check further on.
        if (isBlank(argb)) {
            g.m_280137_(this.f_96547_, "无预览", px + pw / 2, py + ph / 2 - 4, 0x88A0B0C0);
            return;
        }
        if (punchDark) {
            punchNearBlack(argb);
        }
        // A missing or short elevation map becomes all 255, which every later step reads as no
        // height: no brightness change, no cliffs, no contours. The maps that are used get cloned,
        // so rotation never touches the snapshot's arrays.
        byte[] elev = elevMap != null && elevMap.length >= srcW * srcH
                ? elevMap.clone() : new byte[srcW * srcH];
        if (elevMap == null || elevMap.length < srcW * srcH) {
            Arrays.fill(elev, (byte) 255);
        }
        byte[] layer = layerMap != null && layerMap.length >= srcW * srcH
                ? layerMap.clone() : new byte[srcW * srcH];
        byte[] guns = gunIdMap != null && gunIdMap.length >= srcW * srcH
                ? gunIdMap.clone() : new byte[srcW * srcH];
        // 源图内容包围盒（用于判断是否旋转）
        int bMinC = srcW;
        int bMaxC = -1;
        int bMinR = srcH;
        int bMaxR = -1;
        for (int r = 0; r < srcH; r++) {
            for (int c = 0; c < srcW; c++) {
                if (argb[r * srcW + c] != 0) {
                    if (c < bMinC) {
                        bMinC = c;
                    }
                    if (c > bMaxC) {
                        bMaxC = c;
                    }
                    if (r < bMinR) {
                        bMinR = r;
                    }
                    if (r > bMaxR) {
                        bMaxR = r;
                    }
                }
            }
        }
        if (bMaxC < bMinC) {
            return;
        }
        int rawW = bMaxC - bMinC + 1;
        int rawH = bMaxR - bMinR + 1;
        boolean doRotate = rotateMode == 1
                || (rotateMode == 2 && rawH > rawW);

        int gw = srcW;
        int gh = srcH;
        int[] pix = argb;
        // All four arrays are rotated with the same mapping so index r*gw+c keeps pointing at the
        // same cell in each. The grid width and height swap.
        if (doRotate) {
            pix = rotateCw90(argb, srcW, srcH);
            elev = rotateCw90Bytes(elev, srcW, srcH);
            layer = rotateCw90Bytes(layer, srcW, srcH);
            guns = rotateCw90Bytes(guns, srcW, srcH);
            gw = srcH;
            gh = srcW;
        }

        // Bounds are taken again in the final orientation; everything after this works in a
        // content grid of contentW by contentH cells.
        int minC = gw;
        int maxC = -1;
        int minR = gh;
        int maxR = -1;
        for (int r = 0; r < gh; r++) {
            for (int c = 0; c < gw; c++) {
                if (pix[r * gw + c] != 0) {
                    if (c < minC) {
                        minC = c;
                    }
                    if (c > maxC) {
                        maxC = c;
                    }
                    if (r < minR) {
                        minR = r;
                    }
                    if (r > maxR) {
                        maxR = r;
                    }
                }
            }
        }
        if (maxC < minC) {
            return;
        }
        int contentW = maxC - minC + 1;
        int contentH = maxR - minR + 1;

        // Fancy mode keeps 10 percent empty on each side, plain mode 8 percent. For a 472x198 area
        // with fancy on, availW = 377 and availH = 158.
        float padF = fancy ? 0.10F : 0.08F;
        int availW = Math.max(4, (int) (pw * (1F - padF * 2F)));
        int availH = Math.max(4, (int) (ph * (1F - padF * 2F)));
        // Cells are square and whole pixels. For 120x40 content in that area, min(377/120, 158/40)
        // = min(3, 3) = 3, so dw = 360, dh = 120 and ox = px + 56. The cell size never drops below
        // 1, so oversized content runs past the padding.
        int cell = Math.max(1, Math.min(availW / contentW, availH / contentH));
        int dw = contentW * cell;
        int dh = contentH * cell;
        int ox = px + (pw - dw) / 2;
        int oy = py + (ph - dh) / 2;

        // Per-cell results indexed by li, relative to the content bounds, so the later passes can
        // look at neighbours without touching the rotated source arrays again.
        int cells = contentW * contentH;
        int[] x0s = new int[cells];
        int[] x1s = new int[cells];
        int[] y0s = new int[cells];
        int[] y1s = new int[cells];
        int[] shaded = new int[cells];
        boolean[] solid = new boolean[cells];
        boolean[] weapon = new boolean[cells];
        int[] gunCell = new int[cells];
        int[] eCell = new int[cells];

        for (int r = minR; r <= maxR; r++) {
            for (int c = minC; c <= maxC; c++) {
                int li = (r - minR) * contentW + (c - minC);
                int color = pix[r * gw + c];
                if (color == 0) {
                    solid[li] = false;
                    eCell[li] = 255;
                    continue;
                }
                solid[li] = true;
                int e = elev[r * gw + c] & 0xFF;
                eCell[li] = e;
                int gid = guns[r * gw + c] & 0xFF;
                gunCell[li] = gid;
                // Gun ids 1 to 253 are tubes and 254 is a turret; 255 is neither, but any nonzero
                // id still counts as a weapon cell.
                boolean isTube = gid > 0 && gid < 254;
                boolean isTurret = gid == 254;
                boolean isWpn = (layer[r * gw + c] & 0xFF) == WEAPON || gid > 0;
                weapon[li] = isWpn;
                // Height changes brightness only when known. At e = 127 a normal cell gets 0.88 +
                // 0.22*0.5 = 0.99, while a tube at e = 254 gets 0.82 + 0.28 = 1.10.
                float elevLight = 1F;
                if (e != 255) {
                    // 按高度调亮度；炮管幅度更大
                    elevLight = isTube
                            ? 0.82F + 0.28F * (e / 254F)
                            : 0.88F + 0.22F * (e / 254F);
                }
                // 伪顶光：左上亮、右下暗
                float nx = contentW <= 1 ? 0.5F : (float) (c - minC) / (contentW - 1);
                float ny = contentH <= 1 ? 0.5F : (float) (r - minR) / (contentH - 1);
                float key = 0.96F
                        + 0.06F * (1F - nx)
                        + 0.05F * (1F - ny);
                // The steps run in a fixed order: contrast lift, brightness scale, red wash for
                // flagged layers, cliff darkening, then the category tone. The tone comes last, so
                // tubes and turrets land near their own palette whatever came before.
                int col = scaleRgb(liftContrast(color), elevLight * key);
                int layerRaw = layer[r * gw + c] & 0xFF;
                if (showWeakness && (layerRaw & BlueprintShipClassify.WEAKNESS_FLAG) != 0) {
                    col = washWeaknessAi(col);
                }
                // 高度断崖处压暗（炮管除外）
                if (fancy && e != 255 && !isTube) {
                    int cliff = 0;
                    cliff = Math.max(cliff, elevDelta(elev, gw, gh, c, r, c - 1, r, e));
                    cliff = Math.max(cliff, elevDelta(elev, gw, gh, c, r, c + 1, r, e));
                    cliff = Math.max(cliff, elevDelta(elev, gw, gh, c, r, c, r - 1, e));
                    cliff = Math.max(cliff, elevDelta(elev, gw, gh, c, r, c, r + 1, e));
                    if (cliff >= 14) {
                        float dark = 1F - Math.min(0.22F, cliff / 180F);
                        col = scaleRgb(col, dark);
                    }
                }
                // 按类别上色：炮管黄铜、炮座灰、暖色甲板提亮
                if (isTube) {
                    col = boostBrass(col);
                } else if (isTurret) {
                    col = boostTurretGray(col);
                } else {
                    col = boostDeckWarm(col);
                }
                shaded[li] = col;
                x0s[li] = ox + (c - minC) * cell;
                x1s[li] = x0s[li] + cell;
                y0s[li] = oy + (r - minR) * cell;
                y1s[li] = y0s[li] + cell;
            }
        }

        if (fancy) {
            // The shadow offset grows with the cell size: cell 3 shifts it (3, 4) and cell 1
            // shifts it (2, 2). It is drawn before any fill so cells cover most of it.
            int sox = Math.max(2, cell);
            int soy = Math.max(2, cell + 1);
            for (int li = 0; li < cells; li++) {
                if (solid[li]) {
                    g.m_280509_(x0s[li] + sox, y0s[li] + soy, x1s[li] + sox, y1s[li] + soy, 0x48000000);
                }
            }
        }

        // 非炮管：主着色
        for (int li = 0; li < cells; li++) {
            if (!solid[li]) {
                continue;
            }
            int cellGid = gunCell[li];
            if (cellGid > 0 && cellGid < 254) {
                continue;
            }
            g.m_280509_(x0s[li], y0s[li], x1s[li], y1s[li], shaded[li]);
        }
        // 炮管覆盖在炮座之上
        for (int li = 0; li < cells; li++) {
            int cellGid = gunCell[li];
            if (!solid[li] || cellGid <= 0 || cellGid >= 254) {
                continue;
            }
            g.m_280509_(x0s[li], y0s[li], x1s[li], y1s[li], shaded[li]);
        }

        // Contours compare each cell only with its right and lower neighbour, so each pair is
        // tested once. A difference of 12 draws a light 1 px line on the shared edge and 22 or
        // more a strong one. Tubes and cells without height are skipped on both sides.
        if (fancy) {
            int elevEdge = 0x66101820;
            int elevEdgeStrong = 0x990A1018;
            int t = 1;
            for (int r = 0; r < contentH; r++) {
                for (int c = 0; c < contentW; c++) {
                    int li = r * contentW + c;
                    // 仅在非炮管格之间按高度差画等高线
                    if (!solid[li] || eCell[li] == 255
                            || (gunCell[li] > 0 && gunCell[li] < 254)) {
                        continue;
                    }
                    if (c + 1 < contentW) {
                        int ri = li + 1;
                        if (solid[ri] && (gunCell[ri] <= 0 || gunCell[ri] >= 254)
                                && eCell[ri] != 255) {
                            int d = Math.abs(eCell[li] - eCell[ri]);
                            if (d >= 12) {
                                int col = d >= 22 ? elevEdgeStrong : elevEdge;
                                g.m_280509_(x1s[li] - t, y0s[li], x1s[li], y1s[li], col);
                            }
                        }
                    }
                    if (r + 1 < contentH) {
                        int di = li + contentW;
                        if (solid[di] && (gunCell[di] <= 0 || gunCell[di] >= 254)
                                && eCell[di] != 255) {
                            int d = Math.abs(eCell[li] - eCell[di]);
                            if (d >= 12) {
                                int col = d >= 22 ? elevEdgeStrong : elevEdge;
                                g.m_280509_(x0s[li], y1s[li] - t, x1s[li], y1s[li], col);
                            }
                        }
                    }
                }
            }
            // 炮座轮廓：四向外缘描边
            int turretEdge = 0xFF1A222C;
            // A turret edge is 2 px once cells are at least 2 px, and the Math.min/max calls keep
            // it inside a 1 px cell. Out-of-grid neighbours read as 0, so turrets on the border
            // are outlined there too.
            int edgeT = cell >= 2 ? 2 : 1;
            for (int li = 0; li < cells; li++) {
                if (gunCell[li] != 254) {
                    continue;
                }
                int x0 = x0s[li];
                int y0 = y0s[li];
                int x1 = x1s[li];
                int y1 = y1s[li];
                int c = li % contentW;
                int r = li / contentW;
                // 仅画对外轮廓：相邻格也是炮座则不描边
                if (neighborGun(gunCell, contentW, contentH, c, r, -1, 0) != 254) {
                    g.m_280509_(x0, y0, Math.min(x0 + edgeT, x1), y1, turretEdge);
                }
                if (neighborGun(gunCell, contentW, contentH, c, r, 1, 0) != 254) {
                    g.m_280509_(Math.max(x1 - edgeT, x0), y0, x1, y1, turretEdge);
                }
                if (neighborGun(gunCell, contentW, contentH, c, r, 0, -1) != 254) {
                    g.m_280509_(x0, y0, x1, Math.min(y0 + edgeT, y1), turretEdge);
                }
                if (neighborGun(gunCell, contentW, contentH, c, r, 0, 1) != 254) {
                    g.m_280509_(x0, Math.max(y1 - edgeT, y0), x1, y1, turretEdge);
                }
            }
            // 炮管细描边（格子足够大时）
            if (cell >= 3) {
                int wpnEdge = 0xFF5A4020;
                for (int li = 0; li < cells; li++) {
                    int gid = gunCell[li];
                    if (gid <= 0 || gid >= 254) {
                        continue;
                    }
                    strokeGunSideHairline(g, gunCell, eCell, contentW, contentH, li, gid,
                            x0s[li], y0s[li], x1s[li], y1s[li], wpnEdge, wpnEdge);
                }
            }
            // 外轮廓：相邻格为空时描边
            int outline = 0xFF2A323C;
            for (int li = 0; li < cells; li++) {
                if (!solid[li]) {
                    continue;
                }
                int x0 = x0s[li];
                int y0 = y0s[li];
                int x1 = x1s[li];
                int y1 = y1s[li];
                if (!solidN(solid, contentW, contentH, li, -1, 0)) {
                    g.m_280509_(x0 - 1, y0, x0, y1, outline);
                }
                if (!solidN(solid, contentW, contentH, li, 1, 0)) {
                    g.m_280509_(x1, y0, x1 + 1, y1, outline);
                }
                if (!solidN(solid, contentW, contentH, li, 0, -1)) {
                    g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y0, outline);
                }
                if (!solidN(solid, contentW, contentH, li, 0, 1)) {
                    g.m_280509_(x0 - 1, y1, x1 + 1, y1 + 1, outline);
                }
            }
        }
    }

    /** 炮管与其他组相邻处画细线；相邻炮管高度跳变时加亮 */
    private static void strokeGunSideHairline(GuiGraphics g, int[] gunCell, int[] eCell, int cw, int ch,
                                              int li, int gid, int x0, int y0, int x1, int y1,
                                              int outerCol, int sepCol) {
        // Strokes each side where the neighbour belongs to a different gun id. A neighbour with id
        // 1 to 254 gets sepCol; an empty, off-grid or 255 neighbour gets outerCol. When the
        // neighbour is another gun whose height differs by 10 or more, the same strip is painted
        // again in a highlight color. Example: gid 3 at height 100 beside gid 7 at 115 gets both
        // strokes.
        int c = li % cw;
        int r = li / cw;
        int nl = neighborGun(gunCell, cw, ch, c, r, -1, 0);
        if (nl != gid) {
            int col = nl > 0 && nl != 255 ? sepCol : outerCol;
            g.m_280509_(x0, y0, Math.min(x0 + 1, x1), y1, col);
            if (nl > 0 && nl != 255 && elevJump(eCell, li, c - 1, r, cw, ch)) {
                g.m_280509_(x0, y0, Math.min(x0 + 1, x1), y1, 0xCCE8C070);
            }
        }
        int nr = neighborGun(gunCell, cw, ch, c, r, 1, 0);
        if (nr != gid) {
            int col = nr > 0 && nr != 255 ? sepCol : outerCol;
            g.m_280509_(Math.max(x1 - 1, x0), y0, x1, y1, col);
            if (nr > 0 && nr != 255 && elevJump(eCell, li, c + 1, r, cw, ch)) {
                g.m_280509_(Math.max(x1 - 1, x0), y0, x1, y1, 0xCCE8C070);
            }
        }
        int nu = neighborGun(gunCell, cw, ch, c, r, 0, -1);
        if (nu != gid) {
            int col = nu > 0 && nu != 255 ? sepCol : outerCol;
            g.m_280509_(x0, y0, x1, Math.min(y0 + 1, y1), col);
            if (nu > 0 && nu != 255 && elevJump(eCell, li, c, r - 1, cw, ch)) {
                g.m_280509_(x0, y0, x1, Math.min(y0 + 1, y1), 0xCCE8C070);
            }
        }
        int nd = neighborGun(gunCell, cw, ch, c, r, 0, 1);
        if (nd != gid) {
            int col = nd > 0 && nd != 255 ? sepCol : outerCol;
            g.m_280509_(x0, Math.max(y1 - 1, y0), x1, y1, col);
            if (nd > 0 && nd != 255 && elevJump(eCell, li, c, r + 1, cw, ch)) {
                g.m_280509_(x0, Math.max(y1 - 1, y0), x1, y1, 0xCCE8C070);
            }
        }
    }

    /** 挂架（gid 255）外缘细描边 */
    private static void strokeMountHairline(GuiGraphics g, int[] gunCell, int cw, int ch,
                                           int li, int x0, int y0, int x1, int y1, int col) {
        // Outlines a cell of id 255 on every side whose neighbour is not 255, grid edges included;
        // it draws 1 px strips and stays inside the cell.
        int c = li % cw;
        int r = li / cw;
        if (neighborGun(gunCell, cw, ch, c, r, -1, 0) != 255) {
            g.m_280509_(x0, y0, Math.min(x0 + 1, x1), y1, col);
        }
        if (neighborGun(gunCell, cw, ch, c, r, 1, 0) != 255) {
            g.m_280509_(Math.max(x1 - 1, x0), y0, x1, y1, col);
        }
        if (neighborGun(gunCell, cw, ch, c, r, 0, -1) != 255) {
            g.m_280509_(x0, y0, x1, Math.min(y0 + 1, y1), col);
        }
        if (neighborGun(gunCell, cw, ch, c, r, 0, 1) != 255) {
            g.m_280509_(x0, Math.max(y1 - 1, y0), x1, y1, col);
        }
    }

    /**
     * Off-grid positions read as 0, the same as an empty cell, so callers need no separate bounds
     * check.
     */
    private static int neighborGun(int[] gunCell, int cw, int ch, int c, int r, int dc, int dr) {
        int nc = c + dc;
        int nr = r + dr;
        if (nc < 0 || nr < 0 || nc >= cw || nr >= ch) {
            return 0;
        }
        return gunCell[nr * cw + nc];
    }

    /**
     * A jump needs both cells to have a height and to differ by at least 10; off-grid never
     * counts.
     */
    private static boolean elevJump(int[] eCell, int li, int nc, int nr, int cw, int ch) {
        if (nc < 0 || nr < 0 || nc >= cw || nr >= ch) {
            return false;
        }
        int e0 = eCell[li];
        int e1 = eCell[nr * cw + nc];
        return e0 != 255 && e1 != 255 && Math.abs(e0 - e1) >= 10;
    }

    /** 按 gid 给炮管组轻微偏色 */
    private static int tintWeaponGroup(int argb, int gid) {
        // The gid picks one of eight shifts through floorMod, so ids 3 and 11 share a tint. For
        // gid 3 (shift 0.14) a grey 100 becomes r = 114 + 18 = 132, g = 95, b = 92. Negative
        // shifts dim red and raise blue instead.
        float[] shifts = {0.00F, 0.10F, -0.08F, 0.14F, -0.12F, 0.06F, -0.04F, 0.16F};
        float s = shifts[Math.floorMod(gid, shifts.length)];
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Mth.m_14045_((int) (r * (1F + s) + (s > 0 ? 18 : 0)), 0, 255);
        g = Mth.m_14045_((int) (g * (1F - Math.abs(s) * 0.35F)), 0, 255);
        b = Mth.m_14045_((int) (b * (1F - s * 0.55F)), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** 炮管黄铜：亮金、略饱和 */
    private static int boostBrass(int argb) {
        // Keeps 22 percent of the input and adds a fixed base, so every input lands in a narrow
        // band: black gives (180, 146, 56) and white (237, 202, 112). An input of (200, 100, 50)
        // gives (224, 168, 67).
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Mth.m_14045_((int) (r * 0.22f + 180.95999f), 0, 255);
        g = Mth.m_14045_((int) (g * 0.22f + 146.64f), 0, 255);
        b = Mth.m_14045_((int) (b * 0.22f + 56.159996f), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** 炮座：偏冷浅灰 */
    private static int boostTurretGray(int argb) {
        // Keeps 15 percent of the input over a fixed light base: black gives (197, 200, 205) and
        // white (235, 238, 243).
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Mth.m_14045_((int) (r * 0.15f + 197.20001f), 0, 255);
        g = Mth.m_14045_((int) (g * 0.15f + 200.6f), 0, 255);
        b = Mth.m_14045_((int) (b * 0.15f + 205.70001f), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** 暖色（木色）甲板提亮，其余颜色不变 */
    private static int boostDeckWarm(int argb) {
        // Only colors with red above green by more than 8, green above blue by more than 12, red
        // over 140 and blue under 140 are changed. Example: (180, 140, 100) passes and becomes
        // (205, 164, 106); grey (150, 150, 150) is returned unchanged.
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        if (r > g + 8 && g > b + 12 && r > 140 && b < 140) {
            r = Mth.m_14045_((int) (r * 0.25f + 160.5f), 0, 255);
            g = Mth.m_14045_((int) (g * 0.25f + 129f), 0, 255);
            b = Mth.m_14045_((int) (b * 0.25f + 81f), 0, 255);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return argb;
    }

    /**
     * Gives weapons exactly the brass tone described above.
     */
    private static int boostWeapon(int argb) {
        return boostBrass(argb);
    }

    /**
     * Same bounds rule as solidN: a neighbour off the grid is never a weapon cell.
     */
    private static boolean weaponN(boolean[] weapon, int cw, int ch, int li, int dc, int dr) {
        int c = li % cw + dc;
        int r = li / cw + dr;
        if (c < 0 || r < 0 || c >= cw || r >= ch) {
            return false;
        }
        return weapon[r * cw + c];
    }

    /**
     * Off-grid counts as empty, which is what makes border cells get an outline on their outer
     * sides.
     */
    private static boolean solidN(boolean[] solid, int cw, int ch, int li, int dc, int dr) {
        int c = li % cw + dc;
        int r = li / cw + dr;
        if (c < 0 || r < 0 || c >= cw || r >= ch) {
            return false;
        }
        return solid[r * cw + c];
    }

    /** 相邻格高度差（越界或无高度时为 0） */
    private static int elevDelta(byte[] elev, int gw, int gh, int c, int r, int nc, int nr, int e) {
        if (nc < 0 || nr < 0 || nc >= gw || nr >= gh) {
            return 0;
        }
        int ne = elev[nr * gw + nc] & 0xFF;
        if (ne == 255) {
            return 0;
        }
        return Math.abs(e - ne);
    }

    /** 弱点格染红 */
    private static int washWeaknessAi(int baseArgb) {
        // Each channel becomes 22 percent of the base plus 78 percent of the tint channel, then
        // red gets 36 more and blue 12 more before being held to 0..255. So the result depends
        // mostly on the tint and only slightly on the base.
        int tint = 0xFFFF143C;
        int br = (baseArgb >> 16) & 0xFF;
        int bg = (baseArgb >> 8) & 0xFF;
        int bb = baseArgb & 0xFF;
        int tr = (tint >> 16) & 0xFF;
        int tg = (tint >> 8) & 0xFF;
        int tb = tint & 0xFF;
        float t = 0.78F;
        int r = Mth.m_14045_((int) (br * (1F - t) + tr * t) + 36, 0, 255);
        int g = Mth.m_14045_((int) (bg * (1F - t) + tg * t), 0, 255);
        int b = Mth.m_14045_((int) (bb * (1F - t) + tb * t) + 12, 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies each channel and truncates; alpha is always set to opaque. Example: 200 times
     * 1.07 gives 214.
     */
    private static int scaleRgb(int argb, float mul) {
        int r = Mth.m_14045_((int) (((argb >> 16) & 0xFF) * mul), 0, 255);
        int g = Mth.m_14045_((int) (((argb >> 8) & 0xFF) * mul), 0, 255);
        int b = Mth.m_14045_((int) ((argb & 0xFF) * mul), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Source cell (c, r) of a w-wide, h-tall grid goes to row c, column h-1-r of an h-wide, w-tall
     * grid. With w = 4 and h = 2, (0, 0) lands at index 1.
     */
    private static byte[] rotateCw90Bytes(byte[] src, int w, int h) {
        byte[] out = new byte[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out[c * h + (h - 1 - r)] = src[r * w + c];
            }
        }
        return out;
    }

    /** 提亮并略增对比 */
    private static int liftContrast(int argb) {
        // Stretches each channel slightly and adds an offset: 100 becomes (116, 114, 111) and 0
        // becomes (8, 7, 6). The result is always opaque, so this runs only after transparency has
        // been decided.
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Mth.m_14045_((int) (r * 1.08f + 8f), 0, 255);
        g = Mth.m_14045_((int) (g * 1.07f + 7f), 0, 255);
        b = Mth.m_14045_((int) (b * 1.05f + 6f), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** 近黑像素视为透明 */
    private static void punchNearBlack(int[] argb) {
        // A pixel is dropped only when all three channels are below 36, so dark reds or blues
        // survive. Zero stays zero, and the array is changed in place before the bounds are
        // measured.
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            if (c == 0) {
                continue;
            }
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            if (r < 36 && g < 36 && b < 36) {
                argb[i] = 0;
            }
        }
    }

    /** 顺时针旋转 90°：(c,r)->(h-1-r,c) */
    private static int[] rotateCw90(int[] src, int w, int h) {
        // Uses the same index mapping as rotateCw90Bytes, so the color and the per-cell maps stay
        // aligned.
        int[] out = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out[c * h + (h - 1 - r)] = src[r * w + c];
            }
        }
        return out;
    }

    /**
     * Null counts as blank, as does an array whose every value is 0, the transparent marker used
     * by all the passes above.
     */
    private static boolean isBlank(int[] argb) {
        if (argb == null) {
            return true;
        }
        for (int c : argb) {
            if (c != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A live: key shows its trimmed remainder with a star, or "?" when that is empty. Other keys
     * drop everything up to the first hyphen and turn underscores into spaces: "12-Big_Ship" shows
     * "Big Ship", and a key without a hyphen is shown whole.
     */
    private static String displayName(String fullKey) {
        if (fullKey == null || fullKey.isBlank()) {
            return "?";
        }
        if (fullKey.startsWith("live:")) {
            String n = fullKey.substring("live:".length()).trim();
            return (n.isEmpty() ? "?" : n) + " ★";
        }
        int dash = fullKey.indexOf('-');
        String name = dash >= 0 ? fullKey.substring(dash + 1) : fullKey;
        return name.replace('_', ' ');
    }

    /**
     * Longer strings keep max-1 characters plus an ellipsis, so the result is max characters long:
     * a 14-character string with max 10 shows 9 characters and "…". Null becomes empty.
     */
    private static String trim(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() <= max ? s : s.substring(0, Math.max(0, max - 1)) + "…";
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Checks run in priority order: list rows, then left button on the 3D stage, then right
        // button on the 3D stage, then the base screen, which handles the widgets. The row test
        // starts below the filter boxes, so clicks on the edit boxes fall through.
        layout();
        // The list body starts at listY + listFilterH + 13, the same listBodyTop that drawList
        // uses, and only its viewRows rows are drawn. Row height and offsets must change in both
        // places together.
        if (button == 0 && mx >= listX && mx < listX + listW && my >= listY + listFilterH + 13 && my < listY + listH) {
            int rowH = 13;
            int listBodyTop = listY + listFilterH + 13;
            // Example: a click 30 px below listBodyTop gives i = 2, the third visible row. A click
            // in the bottom margin past the last full row is rejected by the i < viewRows test.
            int i = (int) ((my - listBodyTop) / rowH);
            int fi = listScroll + i;
            int viewRows = Math.max(1, (listY + listH - listBodyTop - 2) / rowH);
            if (i < viewRows && fi >= 0 && fi < filteredIdx.size()) {
                int idx = filteredIdx.get(fi);
                String key = snap.keys.get(idx);
                AiPreviewNetwork.INSTANCE.sendToServer(new AiSchematicSelectPacket(key));
                return true;
            }
        }
        if (!view2d && button == 0
                && mx >= stageX && mx < stageX + stageW && my >= stageY && my < stageY + stageH
                && snap.mesh3d != null && !snap.mesh3d.isEmpty()) {
            // The armor panel is offered the click first; otherwise the press becomes a pending
            // shot and no rotation starts until the pointer moves.
            if (armor.enabled) {
                int panelW = 168;
                int panelX = stageX + stageW - panelW - 6;
                int panelY = stageY + 8;
                int panelH = stageH - 16;
                if (ArmorTestPanel.mouseClicked(armor, panelX, panelY, panelW, panelH, mx, my)) {
                    return true;
                }
                pendingArmorClick = true;
                armorClickX = mx;
                armorClickY = my;
                dragging3d = false;
                return true;
            }
            dragging3d = true;
            dragLastX = mx;
            dragLastY = my;
            return true;
        }
        // The right button always rotates in 3D, including armor mode, where the left button is
        // reserved for shots.
        if (!view2d && button == 1
                && mx >= stageX && mx < stageX + stageW && my >= stageY && my < stageY + stageH
                && snap.mesh3d != null && !snap.mesh3d.isEmpty()) {
            dragging3d = true;
            dragLastX = mx;
            dragLastY = my;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // The distance is Manhattan: 3 px right and 2 px down sum to 5, over the threshold, so the
        // shot is cancelled and the drag rotates from this point instead.
        if (pendingArmorClick && button == 0
                && Math.abs(mx - armorClickX) + Math.abs(my - armorClickY) > 4.0) {
            pendingArmorClick = false;
            dragging3d = true;
            dragLastX = mx;
            dragLastY = my;
        }
        if (dragging3d && (button == 0 || button == 1)) {
            viewYaw += (float) (mx - dragLastX) * 0.45F;
            // Vertical motion tilts at 0.35 per pixel and stays within 8..72, matching the bounds
            // used by the wheel.
            viewPitch = Mth.m_14036_(viewPitch + (float) (my - dragLastY) * 0.35F, 8F, 72F);
            dragLastX = mx;
            dragLastY = my;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0 && pendingArmorClick && armor.enabled && !view2d
                && snap.mesh3d != null && !snap.mesh3d.isEmpty()) {
            pendingArmorClick = false;
            // This repeats drawStage's draw area arithmetic, including the 176 px reserved for the
            // panel, so a shot lands where the model was drawn; changing one without the other
            // would misplace hits. It uses geometry from the last layout() call.
            int drawX = stageX + 12;
            int drawY = stageY + 18;
            int drawW = stageW - 24;
            int drawH = stageH - 32;
            if (armor.enabled) {
                drawW = Math.max(40, drawW - 176);
            }
            if (mx >= drawX && mx < drawX + drawW && my >= drawY && my < drawY + drawH) {
                armor.fireAt(snap.mesh3d, drawX, drawY, drawW, drawH, viewYaw, viewPitch, viewZoom, mx, my);
            }
            return true;
        }
        // Any other left or right release ends drags and drops a pending shot, even outside the
        // stage.
        if (button == 0 || button == 1) {
            pendingArmorClick = false;
            dragging3d = false;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Wheel priority: armor panel, then list, then 3D stage, then paging. In the list one
        // notch moves one row, with positive delta scrolling up.
        layout();
        if (armor.enabled && !view2d) {
            int panelW = 168;
            int panelX = stageX + stageW - panelW - 6;
            int panelY = stageY + 8;
            int panelH = stageH - 16;
            if (ArmorTestPanel.mouseScrolled(armor, panelX, panelY, panelW, panelH, mx, my, delta)) {
                return true;
            }
        }
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            listScroll -= (int) Math.signum(delta);
            return true;
        }
        if (mx >= stageX && mx < stageX + stageW && my >= stageY && my < stageY + stageH
                && snap.mesh3d != null && !snap.mesh3d.isEmpty()) {
            // When Screen.m_96638_() is true the wheel tilts 4 degrees per unit; otherwise zoom is
            // multiplied by 1.12 or 0.89. These do not cancel: in then out gives 0.9968.
            if (Screen.m_96638_()) {
                viewPitch = Mth.m_14036_(viewPitch - (float) delta * 4F, 8F, 72F);
            } else {
                viewZoom = Mth.m_14036_(viewZoom * (delta > 0 ? 1.12F : 0.89F), 0.35F, 4.5F);
            }
            return true;
        }
        // Outside all regions the wheel pages through the catalog, with positive delta going to
        // the previous ship. This is skipped when there is only one entry.
        if (delta != 0 && snap.keys.size() > 1) {
            selectDelta(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Key codes 257 and 335 act on whichever box reports m_93696_(): the name box starts a
        // capture and the NBT box re-parses its text.
        if (key == 257 || key == 335) {
            if (nameBox != null && nameBox.m_93696_()) {
                previewByName();
                return true;
            }
            if (nbtBox != null && nbtBox.m_93696_()) {
                onNbtChanged(nbtBox.m_94155_());
                return true;
            }
        }
        // In armor mode the panel sees other keys before the base screen does.
        if (armor.enabled && ArmorTestPanel.keyPressed(armor, key)) {
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
