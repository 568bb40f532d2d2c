/*
 * Builds a fixed, read-only list of shell specifications once, when the class loads, and gives it
 * out by position. Each entry is built through shell(), which gives every entry the same gravity
 * and drag. byIndex wraps any integer into range, and indexOf maps an unknown or null spec back to
 * 0, so a stored selection index always resolves to some entry.
 */
package com.yourname.aipreview.client.armortest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArmorShellCatalog {

    private static final List<ArmorShellSpec> ALL;

    static {
        List<ArmorShellSpec> list = new ArrayList<>();
        // After the id, label and source, the arguments are penetration, toughness, durability
        // mass, deflection and explosive power. Entries with 0 explosive power report
        // hasExplosive() as false.
        list.add(shell("cbc:ap_shot", "AP 实心弹", "CBC", 2.0f, 1.0f, 8.0f, 0.70f, 0f));
        list.add(shell("cbc:ap_shell", "AP 榴弹", "CBC", 2.0f, 0.5f, 6.0f, 0.70f, 5f));
        list.add(shell("cbc:he_shell", "HE 榴弹", "CBC", 1.0f, 1.0f, 2.0f, 0.70f, 8f));
        list.add(shell("cbc:solid_shot", "实心弹", "CBC", 1.0f, 1.0f, 8.0f, 0.70f, 0f));
        list.add(shell("cbc:shrapnel_shell", "榴霰弹", "CBC", 1.0f, 1.0f, 2.0f, 0.70f, 2f));

        list.add(shell("cbcms:shelless_ap_shot", "无壳 AP", "CBCMS", 2.75f, 1.00f, 5.0f, 0.50f, 0f));
        list.add(shell("cbcms:apbc_shot", "APBC 实心", "CBCMS", 2.55f, 1.00f, 14.0f, 0.50f, 0f));
        list.add(shell("cbcms:apbc_shell", "APBC 榴弹", "CBCMS", 2.55f, 1.00f, 14.0f, 0.50f, 5.5f));
        list.add(shell("cbcms:sap_shell", "SAP 半穿甲", "CBCMS", 2.55f, 1.00f, 7.5f, 0.26f, 6.5f));
        list.add(shell("cbcms:apfsds_shot", "APFSDS", "CBCMS", 1.5f, 1.0f, 14.0f, 0.70f, 0f));
        list.add(shell("cbcms:baked_apfsds_shot", "烤 APFSDS", "CBCMS", 1.9f, 1.0f, 7.0f, 0.70f, 0f));
        list.add(shell("cbcms:aphe_super_heavy_shell", "超重 APHE", "CBCMS", 2.55f, 1.00f, 15.5f, 0.64f, 7.5f));
        list.add(shell("cbcms:normal_ap_shot", "双联 AP", "CBCMS", 2.5f, 1.0f, 8.75f, 0.50f, 0f));
        list.add(shell("cbcms:normal_ap_shell", "双联 APHE", "CBCMS", 2.5f, 1.0f, 6.5f, 0.70f, 3.5f));
        list.add(shell("cbcms:extended_ap_shot", "加长 AP", "CBCMS", 2.5f, 1.0f, 8.0f, 0.50f, 0f));
        list.add(shell("cbcms:shelless_sap_shell", "无壳 SAP", "CBCMS", 1.5f, 1.0f, 5.0f, 0.26f, 3.0f));
        list.add(shell("cbcms:hesh_shell", "HESH", "CBCMS", 1.5f, 1.0f, 4.0f, 0.01f, 8.0f));
        // The list is wrapped so that all() can hand it out without callers reordering the entries
        // that indices refer to.
        ALL = Collections.unmodifiableList(list);
    }

    private ArmorShellCatalog() {
    }

    private static ArmorShellSpec shell(String id, String name, String src, float pen, float tough, float mass,
            float defl, float boom) {
        // Every catalog shell gets gravity -0.05 and drag 0.01, so only the per-type numbers
        // differ between entries.
        return new ArmorShellSpec(id, name, src, pen, tough, mass, defl, boom, -0.05, 0.01);
    }

    public static List<ArmorShellSpec> all() {
        return ALL;
    }

    public static ArmorShellSpec byIndex(int i) {
        if (ALL.isEmpty()) {
            return null;
        }
        int n = ALL.size();
        // floorMod wraps negative values as well: with the 17 entries, -1 gives 16 and 17 gives 0.
        return ALL.get(Math.floorMod(i, n));
    }

    public static int indexOf(ArmorShellSpec spec) {
        if (spec == null) return 0;
        int i = ALL.indexOf(spec);
        // Records compare by value, so an equal spec built elsewhere still matches. A spec not in
        // the list falls back to index 0.
        return i < 0 ? 0 : i;
    }
}
