/*
 * Reaches Valkyrien Skies 2 only through reflection, so the mod runs with or without it installed.
 * ensureProbed looks up the two static entry points once and caches them in static fields, and
 * every public query calls it first. Per-ship values are read by trying several no-argument method
 * names in order on whatever object the ship is. Each lookup swallows its failures and returns an
 * empty list, null, -1, "" or a supplied fallback, so callers test results instead of catching
 * exceptions.
 */
package com.yourname.aipreview.vs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Valkyrien Skies 2 反射隔离层。
 *
 * 本类不直接 import 任何 org.valkyrienskies 类型。所有交互通过反射解析调用：
 *   - org.valkyrienskies.mod.common.VSGameUtilsKt.getAllShips(Level)
 *   - org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(Level, BlockPos)
 * 以及船的动态方法（按方法名调用）：
 *   - getId() / getShipId(), getSlug() / getName(), getShipAABB() / getVoxelAABB() / getWorldAABB()
 *     (返回 AABB 或含 minX..maxZ 的对象)，getShipyardLevel()
 *   - 船集合为 Iterable 或带 iterator() 方法，元素为船
 *
 * VS 未安装时 isPresent() == false，getAllShips() 返回空列表，方法直接 no-op。
 */
public final class VsShipAccess {

    private VsShipAccess() {}

    /**
     * Null until the first probe, then fixed to true or false for the life of the class.
     */
    private static Boolean present;
    private static Method mGetAllShips;
    private static Method mGetShipManagingPos;
    private static boolean probed = false;

    /** 是否检测到 Valkyrien Skies（缓存结果）。 */
    public static boolean isPresent() {
        ensureProbed();
        return Boolean.TRUE.equals(present);
    }

    private static void ensureProbed() {
        if (probed) return;
        // Set before probing, so a failed lookup is not retried on later calls.
        probed = true;
        try {
            Class<?> gameUtils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            mGetAllShips = gameUtils.getMethod("getAllShips", Level.class);
            try {
                mGetShipManagingPos = gameUtils.getMethod("getShipManagingPos", Level.class, BlockPos.class);
            } catch (NoSuchMethodException ignored) {
                // 次要方法缺失不影响船舰扫描
            }
            // present becomes true once getAllShips is found, even without getShipManagingPos; in
            // that case getShipManagingPos simply returns null.
            present = true;
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors from Class.forName, not only a missing
            // class.
            present = false;
        }
    }

    /** 枚举某世界（维度）内所有船舰。未安装/异常时返回空列表。 */
    public static List<Object> getAllShips(Level level) {
        ensureProbed();
        List<Object> out = new ArrayList<>();
        if (!isPresent() || level == null || mGetAllShips == null) {
            return out;
        }
        try {
            // A static method is invoked with a null receiver; ships appended before a failure
            // stay in the returned list.
            Object data = mGetAllShips.invoke(null, level);
            append(data, out);
        } catch (Throwable ignored) {
        }
        return out;
    }

    private static void append(Object data, List<Object> out) {
        if (data == null) return;
        // Null elements are dropped in both branches. A non-Iterable result is walked through a
        // public iterator() found by reflection, and any failure leaves the list as filled so far.
        if (data instanceof Iterable<?>) {
            for (Object s : (Iterable<?>) data) {
                if (s != null) out.add(s);
            }
            return;
        }
        try {
            Method iteratorMethod = data.getClass().getMethod("iterator");
            Iterator<?> iter = (Iterator<?>) iteratorMethod.invoke(data);
            while (iter.hasNext()) {
                Object s = iter.next();
                if (s != null) out.add(s);
            }
        } catch (Exception ignored) {
        }
    }

    /** 某方块坐标位于哪艘船的船坞体积内；无则返回 null。 */
    public static Object getShipManagingPos(Level level, BlockPos pos) {
        ensureProbed();
        if (!isPresent() || level == null || pos == null || mGetShipManagingPos == null) return null;
        try {
            // The VS result is passed on unchanged, including null when no ship manages the
            // position.
            return mGetShipManagingPos.invoke(null, level, pos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 取船的唯一 ID（long）。失败返回 -1。 */
    public static long getShipId(Object ship) {
        if (ship == null) return -1L;
        for (String m : new String[]{"getId", "getShipId"}) {
            try {
                Object id = ship.getClass().getMethod(m).invoke(ship);
                long v = coerceId(id);
                // Zero and negative ids fall through to the next name, so a ship whose only id is
                // 0 ends at -1.
                if (v > 0) return v;  // 返回正数ID
            } catch (Exception ignored) {
                // 尝试下一个方法
            }
        }
        return -1L;  // 所有方法都失败，返回-1
    }

    private static long coerceId(Object id) {
        if (id == null) return -1L;
        // Number ids convert directly; other wrappers are unwrapped by the first of toLong, getId
        // or longValue that returns a Number.
        if (id instanceof Number n) return n.longValue();
        for (String m : new String[]{"toLong", "getId", "longValue"}) {
            try {
                Object v = id.getClass().getMethod(m).invoke(id);
                if (v instanceof Number n) return n.longValue();
            } catch (Exception ignored) {
                // 尝试下一个方法
            }
        }
        try {
            // As a last resort, only digits and minus signs are kept and one trailing minus is
            // dropped: "id=42-" becomes "42-", then 42. Text such as "4-2" still fails to parse
            // and yields -1.
            return Long.parseLong(id.toString().replaceAll("[^0-9-]", "").replaceFirst("-$", ""));
        } catch (Exception ignored) {
            return -1L;
        }
    }

    /** 船的人类可读名（Slug / Name）。 */
    public static String getShipSlug(Object ship) {
        if (ship == null) return "";
        for (String m : new String[]{"getSlug", "getName", "getIdAsString"}) {
            try {
                Object r = ship.getClass().getMethod(m).invoke(ship);
                // A blank name is skipped like a missing one, so the next method name is tried.
                if (r != null) { String s = r.toString(); if (!s.isBlank()) return s; }
            } catch (Exception ignored) {}
        }
        // 最后退化到 ID（如果Slug也没有的话）
        long id = getShipId(ship);
        // The slug can therefore be the id in decimal, and name matching then works on that text.
        return id > 0L ? Long.toString(id) : "";
    }

    /** 船坞体积 AABB（方块坐标，用于截图）。 */
    public static AABB getShipyardAABB(Object ship) {
        if (ship == null) return null;
        // The first name that yields a usable box wins.
        for (String m : new String[]{"getShipAABB", "getVoxelAABB", "getAABB"}) {
            AABB a = invokeAabb(ship, m);
            if (a != null) return a;
        }
        return null;
    }

    /** 船当前的世界 AABB（船移动后的实际包围盒）。 */
    public static AABB getWorldAABB(Object ship) {
        if (ship == null) return null;
        AABB a = invokeAabb(ship, "getWorldAABB");
        if (a != null) return a;
        // 降级方案: 尝试 getAABB
        return invokeAabb(ship, "getAABB");
    }

    // 调用船的无参方法，返回 AABB 或含 minX..maxZ 的对象
    // 非原版 AABB 时通过反射提取坐标
    private static AABB invokeAabb(Object ship, String method) {
        try {
            Object aabb = ship.getClass().getMethod(method).invoke(ship);
            if (aabb == null) return null;
            if (aabb instanceof AABB box) return box;
            double minX = num(aabb, "minX");
            double minY = num(aabb, "minY");
            double minZ = num(aabb, "minZ");
            double maxX = num(aabb, "maxX");
            double maxY = num(aabb, "maxY");
            double maxZ = num(aabb, "maxZ");
            // The negated comparisons reject NaN coordinates as well as zero or inverted extents.
            if (!(maxX > minX) || !(maxY > minY) || !(maxZ > minZ)) return null;
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Exception e) {
            return null;
        }
    }

    // 提取自定义AABB类的坐标值，支持getter和field两种访问方式
    private static double num(Object aabb, String name) throws Exception {
        try {
            // A public getter is tried first, and a public field only when no such method exists;
            // any other failure propagates to invokeAabb, which returns null.
            return ((Number) aabb.getClass().getMethod(name).invoke(aabb)).doubleValue();
        } catch (NoSuchMethodException e) {
            return ((Number) aabb.getClass().getField(name).get(aabb)).doubleValue();
        }
    }

    /** 船当前世界坐标中心点。 */
    public static Vec3 getShipPos(Object ship) {
        AABB w = getWorldAABB(ship);
        // Uses the center of the world box; without one, the transform position's x, y and z are
        // used, and any reflection failure gives null.
        if (w != null) return w.m_82399_();
        // 降级方案: 尝试从transform获取position
        try {
            Object transform = ship.getClass().getMethod("getTransform").invoke(ship);
            if (transform == null) return null;
            Object pos = transform.getClass().getMethod("getPosition").invoke(transform);
            if (pos == null) return null;
            double x = ((Number) pos.getClass().getMethod("x").invoke(pos)).doubleValue();
            double y = ((Number) pos.getClass().getMethod("y").invoke(pos)).doubleValue();
            double z = ((Number) pos.getClass().getMethod("z").invoke(pos)).doubleValue();
            return new Vec3(x, y, z);
        } catch (Exception ignored) {}
        return null;
    }

    /** 解析船坞方块所在的服务端世界（维度），用于拷贝方块。失败返回 fallback。 */
    public static ServerLevel resolveShipyardLevel(Object ship, ServerLevel fallback) {
        if (ship == null) return fallback;
        for (String m : new String[]{"getShipyardLevel", "getShipyard"}) {
            try {
                Object r = ship.getClass().getMethod(m).invoke(ship);
                // Only a ServerLevel result is accepted; any other return type moves on to the
                // next name.
                if (r instanceof ServerLevel sl) return sl;
            } catch (Exception ignored) {}
        }
        // 降级: 尝试获取chunkClaimDimension (ResourceKey<Level>)
        try {
            Object dim = ship.getClass().getMethod("getChunkClaimDimension").invoke(ship);
            if (dim instanceof ResourceKey<?> dimKey) {
                // The dimension key is resolved through fallback's m_7654_ object, so a null
                // fallback skips this step.
                if (fallback != null && fallback.m_7654_() != null) {
                    @SuppressWarnings("unchecked")
                    ResourceKey<Level> key = (ResourceKey<Level>) dimKey;
                    ServerLevel dimLevel = fallback.m_7654_().m_129880_(key);
                    if (dimLevel != null) return dimLevel;
                }
            }
        } catch (Exception ignored) {}
        return fallback;
    }
}
