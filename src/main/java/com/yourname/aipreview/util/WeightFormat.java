/*
 * Formats a tonnage as text in tons, kilotons or megatons; a Mode either forces one unit or lets
 * AUTO pick by size.
 */
package com.yourname.aipreview.util;

import java.util.Locale;

public final class WeightFormat {

    public enum Mode {
        AUTO("自动"),
        T("t"),
        KT("kt"),
        MT("Mt");

        public final String label;

        Mode(String label) {
            this.label = label;
        }

        public Mode next() {
            Mode[] v = values();
            // Steps through the modes in declaration order and wraps, so MT returns to AUTO.
            return v[(ordinal() + 1) % v.length];
        }
    }

    private WeightFormat() {}

    public static String formatTons(int tons) {
        return formatTons(tons, Mode.AUTO);
    }

    public static String formatTons(int tons, Mode mode) {
        // Zero and negative values show a dash instead of a number.
        if (tons <= 0) return "—";
        Mode m = mode == null ? Mode.AUTO : mode;
        if (m == Mode.AUTO) {
            // For example, AUTO turns 1500 into "1.50 kt" and 2345678 into "2.35 Mt"; Locale.ROOT
            // keeps a dot as the decimal separator.
            if (tons >= 1_000_000) m = Mode.MT;
            else if (tons >= 1_000) m = Mode.KT;
            else m = Mode.T;
        }
        return switch (m) {
            case MT -> String.format(Locale.ROOT, "%.2f Mt", tons / 1_000_000.0);
            case KT -> String.format(Locale.ROOT, "%.2f kt", tons / 1_000.0);
            default -> tons + " t";
        };
    }
}
