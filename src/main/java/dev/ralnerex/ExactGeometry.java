/*
 * Keeps one ExactMap per world and resolves entity motion and line of sight against that map's 2D
 * edges and per-sector floor and ceiling heights. An edge blocks when it is one-sided, when it is
 * flagged, or when the box lies outside the height span that its two sectors share. move splits
 * motion into a horizontal sweep of the box centre and half-extents against blocking edges,
 * sliding along contact normals for up to five passes, and a vertical clamp against the floors and
 * ceilings of overlapped polygons. When the horizontal part is cut short while the box is on
 * ground or landing, it tries stepping up onto nearby floors and checks the result with
 * spaceEmpty. raycast returns the nearest edge or floor/ceiling plane crossed by a segment.
 */
package dev.ralnerex;

import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3965;

/** Collision and ray casts against the edges and sector polygons of an ExactMap. */
public final class ExactGeometry {
    /**
     * Weak keys let a world's map be collected with its world; the synchronized wrapper guards
     * concurrent bind and get.
     */
    private static final Map<class_1937, ExactMap> WORLDS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final double EPS = 1.0e-7;

    public static void bind(class_1937 world, ExactMap map) {
        if (map == null) WORLDS.remove(world);
        else WORLDS.put(world, map);
    }

    /**
     * Only the world whose key equals DoomSessions.ARENA gets a map; all others get null, and move
     * then returns the wanted motion unchanged.
     */
    public static ExactMap get(class_1937 world) {
        return world.method_27983().equals(DoomSessions.ARENA) ? WORLDS.get(world) : null;
    }

    /**
     * time is the fraction of the motion at first contact; (nx, nz) is the unit axis of contact,
     * pointing against the motion.
     */
    private record Sweep(double time, double nx, double nz) {}

    /**
     * Fails when the box centre lies in no sector, when the feet are more than 1e-5 below that
     * sector's floor, or when the head is above a non-sky ceiling; it then tests every solid edge
     * whose bounding box the box overlaps.
     */
    public static boolean spaceEmpty(ExactMap map, class_238 box) {
        double cx = (box.field_1323 + box.field_1320) / 2.0;
        double cz = (box.field_1321 + box.field_1324) / 2.0;
        double rx = box.method_17939() / 2.0;
        double rz = box.method_17941() / 2.0;
        int sector = map.sectorAt(cx, cz);
        if (sector < 0 || box.field_1322 < map.floors[sector] - 1.0e-5
                || !map.sky(sector) && box.field_1325 > map.ceilings[sector] + 1.0e-5) return false;
        for (ExactMap.Edge edge : map.edges) {
            int front = map.front(edge), back = map.back(edge);
            // Flag bit 1: edge blocks everything.
            boolean solid = back < 0 || (edge.flags() & 1) != 0
                    || box.field_1322 < Math.max(map.floors[front], map.floors[back]) - 1.0e-5
                    || box.field_1325 > Math.min(map.ceilings[front], map.ceilings[back]) + 1.0e-5;
            if (!solid || box.field_1320 <= Math.min(edge.a().x(), edge.b().x()) + EPS
                    || box.field_1323 >= Math.max(edge.a().x(), edge.b().x()) - EPS
                    || box.field_1324 <= Math.min(edge.a().z(), edge.b().z()) + EPS
                    || box.field_1321 >= Math.max(edge.a().z(), edge.b().z()) - EPS) continue;
            double ex = edge.b().x() - edge.a().x(), ez = edge.b().z() - edge.a().z();
            double length = Math.hypot(ex, ez);
            if (length < EPS) continue;
            // Unit normal of the edge, (ez, -ex) divided by its length.
            double nx = ez / length, nz = -ex / length;
            double distance = Math.abs((cx - edge.a().x()) * nx + (cz - edge.a().z()) * nz);
            // The box's reach along the normal is rx|nx| + rz|nz|; for a box with rx = rz = 0.3
            // against an edge along x the reach is 0.3, so a centre closer than that to the edge
            // line fails.
            if (distance < rx * Math.abs(nx) + rz * Math.abs(nz) - 1.0e-5) return false;
        }
        return true;
    }

    /**
     * class_1308 entities pass monster = true, so they are also blocked by edges carrying flag bit
     * 2.
     */
    public static class_243 move(class_1297 entity, class_243 wanted) {
        ExactMap map = get(entity.method_73183());
        if (map == null) return wanted;
        return move(map, entity.method_5829(), wanted, entity.method_49476(), entity.method_24828(),
                entity instanceof class_1308);
    }

    public static class_243 move(ExactMap map, class_238 box, class_243 wanted, double stepHeight, boolean onGround, boolean monster) {
        class_243 horizontal = horizontal(map, box, wanted.field_1352, wanted.field_1350, monster);
        double movedSquared = horizontal.method_37268();
        double safeY = vertical(map, box, wanted.field_1351);
        // clipped means a downward move was stopped by a floor, which counts as landing for the
        // step-up test.
        boolean clipped = wanted.field_1351 < 0.0 && safeY > wanted.field_1351 + EPS;
        // constrained means the horizontal sweep covered less distance than requested.
        boolean constrained = movedSquared + EPS < wanted.method_37268();
        if (stepHeight > 0.0 && constrained && (onGround || clipped)) {
            // The box stretched along the full wanted horizontal motion, used to find every floor
            // the move could reach.
            class_238 lowerSweep = box.method_1012(wanted.field_1352, 0.0, wanted.field_1350);
            // Collect every floor height within step reach under the swept box and
            // keep the one that lets the box travel farthest.
            TreeSet<Double> supports = new TreeSet<>();
            for (ExactMap.Polygon polygon : map.polygons) {
                if (!overlaps(polygon, lowerSweep)) continue;
                double rise = map.floors[polygon.sector()] - box.field_1322;
                // Rises within (EPS, stepHeight + EPS] are kept and capped at stepHeight; the
                // TreeSet drops duplicates and yields the lowest rise first. With stepHeight 0.6
                // and floors 0.5 and 1.0 above the feet, only 0.5 is tried.
                if (rise > EPS && rise <= stepHeight + EPS) supports.add(Math.min(rise, stepHeight));
            }
            class_243 best = null;
            double bestY = 0.0;
            double bestMoved = movedSquared;
            for (double rawRise : supports) {
                double availableAbove = vertical(map, box, rawRise);
                // Skip a rise when a ceiling stops the box from being lifted by that full amount.
                if (availableAbove < rawRise - EPS) continue;
                class_243 candidate = horizontal(map, box.method_989(0.0, rawRise, 0.0),
                        wanted.field_1352, wanted.field_1350, monster);
                double candidateMoved = candidate.method_37268();
                // A candidate must go strictly farther than the flat move and than every earlier
                // step.
                if (candidateMoved <= bestMoved + EPS) continue;
                // Settle back down onto the floor under the new position.
                class_238 rising = box.method_989(candidate.field_1352, rawRise, candidate.field_1350);
                // Lowering by up to rawRise lands the box on the highest floor under the new spot;
                // floor is the resulting net rise.
                double floor = rawRise + vertical(map, rising, -rawRise);
                class_238 settled = box.method_989(candidate.field_1352, floor, candidate.field_1350);
                double residualFall = vertical(map, settled, wanted.field_1351);
                // The wanted vertical motion is applied after settling, and the final placement
                // must pass spaceEmpty or the candidate is dropped.
                if (!spaceEmpty(map, settled.method_989(0.0, residualFall, 0.0))) continue;
                best = candidate;
                bestY = floor + residualFall;
                bestMoved = candidateMoved;
            }
            if (best != null) return new class_243(best.field_1352, bestY, best.field_1350);
        }
        // Without a usable step, vertical motion is clamped at the horizontally moved position.
        double y = vertical(map, box.method_989(horizontal.field_1352, 0.0, horizontal.field_1350), wanted.field_1351);
        return new class_243(horizontal.field_1352, y, horizontal.field_1350);
    }

    private static class_243 horizontal(ExactMap map, class_238 start, double dx, double dz, boolean monster) {
        double x = (start.field_1323 + start.field_1320) / 2.0;
        double z = (start.field_1321 + start.field_1324) / 2.0;
        double rx = start.method_17939() / 2.0, rz = start.method_17941() / 2.0;
        double sx = x, sz = z;
        for (int iteration = 0; iteration < 5 && dx * dx + dz * dz > 1.0e-16; iteration++) {
            Sweep best = null;
            for (ExactMap.Edge edge : map.edges) {
                int front = map.front(edge), back = map.back(edge);
                // Flag bit 1: blocks everything; bit 2: blocks monsters only.
                boolean solid = back < 0 || (edge.flags() & 1) != 0
                        || monster && (edge.flags() & 2) != 0;
                // Height tests use the starting box on each pass, since the horizontal sweep never
                // changes y.
                if (back >= 0 && !solid) solid = start.field_1322 < Math.max(map.floors[front], map.floors[back]) - EPS
                        || start.field_1325 > Math.min(map.ceilings[front], map.ceilings[back]) + EPS;
                if (!solid) continue;
                Sweep candidate = sweep(edge, x, z, rx, rz, dx, dz);
                if (candidate != null && (best == null || candidate.time < best.time)) best = candidate;
            }
            if (best == null) { x += dx; z += dz; break; }
            // Backs off 1e-6 world units as a time fraction: a move of length 4 gives 2.5e-7,
            // while lengths up to 1 give 1e-6.
            double safe = Math.max(0.0, best.time - 1.0e-6 / Math.max(1.0, Math.hypot(dx, dz)));
            x += dx * safe; z += dz * safe;
            // Only the unconsumed fraction of the motion remains for the next pass.
            dx *= 1.0 - safe; dz *= 1.0 - safe;
            double normalVelocity = dx * best.nx + dz * best.nz;
            // Zero or positive means the remaining motion no longer presses into the surface, so
            // sliding ends.
            if (normalVelocity >= 0.0) break;
            // Removing the normal component slides along the edge; remaining (0.4, -0.2) against
            // normal (0, 1) gives normalVelocity -0.2 and leaves (0.4, 0).
            dx -= normalVelocity * best.nx;
            dz -= normalVelocity * best.nz;
        }
        return new class_243(x - sx, 0.0, z - sz);
    }

    /**
     * Swept separating-axis test of the moving box against the segment on three axes, the world x
     * and z axes and the edge normal; contact starts at the latest axis opening and ends at the
     * earliest closing.
     */
    private static Sweep sweep(ExactMap.Edge edge, double x, double z, double rx, double rz,
                               double vx, double vz) {
        double ex = edge.b().x() - edge.a().x(), ez = edge.b().z() - edge.a().z();
        double length = Math.hypot(ex, ez);
        if (length < EPS) return null;
        double nx = ez / length, nz = -ex / length;
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        double normalX = 0.0, normalZ = 0.0;
        for (double[] axis : new double[][]{{1.0, 0.0}, {0.0, 1.0}, {nx, nz}}) {
            double ax = axis[0], az = axis[1];
            double center = x * ax + z * az;
            double speed = vx * ax + vz * az;
            double p1 = edge.a().x() * ax + edge.a().z() * az;
            double p2 = edge.b().x() * ax + edge.b().z() * az;
            double radius = Math.abs(ax) * rx + Math.abs(az) * rz;
            double min = Math.min(p1, p2) - radius, max = Math.max(p1, p2) + radius;
            // With no motion along an axis, the box must already overlap on it, or no contact can
            // ever occur.
            if (Math.abs(speed) < 1.0e-12) {
                if (center < min - EPS || center > max + EPS) return null;
                continue;
            }
            double t0 = (min - center) / speed;
            double t1 = (max - center) / speed;
            double open = Math.min(t0, t1), close = Math.max(t0, t1);
            if (open > enter) {
                enter = open;
                // The contact normal is the axis that opened last, signed against the motion on
                // it.
                normalX = speed > 0 ? -ax : ax;
                normalZ = speed > 0 ? -az : az;
            }
            exit = Math.min(exit, close);
            if (enter > exit + EPS) return null;
        }
        // Rejects contact that ended before the move, begins after it, or began more than 1e-5
        // earlier, so a box already overlapping an edge can move away from it.
        if (exit < 0.0 || enter > 1.0 || enter < -1.0e-5) return null;
        // Motion that does not press against the normal is not a hit.
        if (vx * normalX + vz * normalZ >= 0.0) return null;
        return new Sweep(Math.max(0.0, enter), normalX, normalZ);
    }

    /**
     * Clamps dy per overlapped polygon: falling stops at floors at or below the feet, rising at
     * non-sky ceilings at or above the head. With feet at 10, a floor at 9.5 and dy -1 the result
     * is -0.5; floors above the feet are ignored.
     */
    private static double vertical(ExactMap map, class_238 box, double dy) {
        if (dy == 0.0) return 0.0;
        for (ExactMap.Polygon polygon : map.polygons) {
            if (!overlaps(polygon, box)) continue;
            double floor = map.floors[polygon.sector()], ceiling = map.ceilings[polygon.sector()];
            if (dy < 0.0 && floor <= box.field_1322 + EPS) dy = Math.max(dy, floor - box.field_1322);
            if (dy > 0.0 && !map.sky(polygon.sector()) && ceiling >= box.field_1325 - EPS)
                dy = Math.min(dy, ceiling - box.field_1325);
        }
        return dy;
    }

    /**
     * Bounding-box rejection covers the x and z axes; each polygon side's unnormalized normal is
     * then tested, and touching within EPS counts as no overlap.
     */
    private static boolean overlaps(ExactMap.Polygon polygon, class_238 box) {
        if (box.field_1320 <= polygon.minX() + EPS || box.field_1323 >= polygon.maxX() - EPS
                || box.field_1324 <= polygon.minZ() + EPS || box.field_1321 >= polygon.maxZ() - EPS) return false;
        double cx = (box.field_1323 + box.field_1320) / 2.0, cz = (box.field_1321 + box.field_1324) / 2.0;
        double rx = box.method_17939() / 2.0, rz = box.method_17941() / 2.0;
        for (int i = 0; i < polygon.points().size(); i++) {
            ExactMap.Point a = polygon.points().get(i);
            ExactMap.Point b = polygon.points().get((i + 1) % polygon.points().size());
            double nx = b.z() - a.z(), nz = a.x() - b.x();
            if (nx * nx + nz * nz < EPS) continue;
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (ExactMap.Point point : polygon.points()) {
                double projection = point.x() * nx + point.z() * nz;
                min = Math.min(min, projection); max = Math.max(max, projection);
            }
            double center = cx * nx + cz * nz;
            double radius = rx * Math.abs(nx) + rz * Math.abs(nz);
            if (center + radius <= min + EPS || center - radius >= max - EPS) return false;
        }
        return true;
    }

    /**
     * best is the fraction of the segment from→to reached by the nearest hit, starting at 1 for no
     * hit.
     */
    public static class_3965 raycast(ExactMap map, class_243 from, class_243 to) {
        class_243 delta = to.method_1020(from);
        double best = 1.0;
        class_2350 side = class_2350.field_11036;
        for (ExactMap.Edge edge : map.edges) {
            double ex = edge.b().x() - edge.a().x(), ez = edge.b().z() - edge.a().z();
            double denominator = delta.field_1352 * ez - delta.field_1350 * ex;
            if (Math.abs(denominator) < 1.0e-12) continue;
            double qx = edge.a().x() - from.field_1352, qz = edge.a().z() - from.field_1350;
            // time is the fraction along the ray and segment the fraction along the edge where the
            // two lines cross.
            double time = (qx * ez - qz * ex) / denominator;
            double segment = (qx * delta.field_1350 - qz * delta.field_1352) / denominator;
            // time <= EPS ignores crossings at the start point; time > best keeps only the nearest
            // hit.
            if (time <= EPS || time > best || segment < 0.0 || segment > 1.0) continue;
            int front = map.front(edge), back = map.back(edge);
            double height = from.field_1351 + time * delta.field_1351;
            // Two-sided edges only stop the ray outside their open height span.
            if (back < 0 || height < Math.max(map.floors[front], map.floors[back])
                    || height > Math.min(map.ceilings[front], map.ceilings[back])) {
                // An edge running mostly along x reports a side chosen by the sign of the ray's z
                // motion; otherwise it goes by the sign of x.
                best = time; side = Math.abs(ex) > Math.abs(ez)
                        ? delta.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035
                        : delta.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034;
            }
        }
        if (Math.abs(delta.field_1351) > 1.0e-12) {
            for (ExactMap.Polygon polygon : map.polygons) {
                for (int plane = 0; plane < 2; plane++) {
                    // Sky sectors have no ceiling plane to hit.
                    if (plane == 1 && map.sky(polygon.sector())) continue;
                    double height = plane == 0 ? map.floors[polygon.sector()] : map.ceilings[polygon.sector()];
                    double time = (height - from.field_1351) / delta.field_1351;
                    if (time > EPS && time < best && polygon.contains(from.field_1352 + delta.field_1352 * time, from.field_1350 + delta.field_1350 * time)) {
                        best = time; side = plane == 0 ? class_2350.field_11036 : class_2350.field_11033;
                    }
                }
            }
        }
        class_243 hit = from.method_1019(delta.method_1021(best));
        // Below 1 something was hit at that point; otherwise method_17778 builds a result at the
        // end point.
        return best < 1.0 ? new class_3965(hit, side, class_2338.method_49638(hit), false)
                : class_3965.method_17778(to, class_2350.field_11036, class_2338.method_49638(to));
    }
}
