/*
 * Runs the interactive map: it activates lines that the player uses or walks across, and it moves
 * sector floors and ceilings while rebuilding their block columns. Sector heights live in the
 * floors and ceilings arrays, and a change is committed only if tryChange accepts it. A blocked
 * change waits in deferred, and each tick retries it until it succeeds. A timed door or lift
 * restore waits in returns. Rebuilt blocks go into the pending queue, and tick drains that queue
 * at most 2000 placements at a time, so a large change is spread over several ticks.
 */
package dev.ralnerex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class DoomActions {
    /**
     * Specials in MANUAL and USE fire only through use(). tick skips both sets, and activate sends
     * a MANUAL line with a back side to that back sector instead of to tagged sectors.
     */
    private static final Set<Integer> MANUAL = Set.of(1, 26, 27, 28, 31, 32, 33, 34, 117, 118);
    private static final Set<Integer> USE = Set.of(7, 9, 11, 18, 20, 21, 23, 29, 42, 50, 51, 55, 60, 61, 62, 63, 64, 65, 69, 70, 71, 99, 101, 102, 103, 111, 112, 113, 114, 115, 116, 122, 123, 127, 131, 133, 134, 135, 136, 137, 138, 139, 140);
    private static final Set<Integer> DOOR = Set.of(1, 2, 3, 4, 16, 26, 27, 28, 29, 31, 32, 33, 34, 42, 46, 50,
            61, 63, 75, 76, 86, 90, 99, 103, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
            117, 118, 133, 134, 135, 136, 137);
    /**
     * Lines whose special is not in REPEAT are added to used after activating, so they fire at
     * most once.
     */
    private static final Set<Integer> REPEAT = Set.of(1, 26, 27, 28, 42, 46, 61, 62, 63, 64, 65, 69, 70, 75, 76,
            79, 80, 81, 82, 83, 84, 86, 88, 90, 91, 92, 93, 94, 96, 97, 98, 99, 105, 106, 107, 114, 115, 116, 117,
            120, 123, 126, 128, 129, 132, 134, 136, 138, 139);
    private static final Set<Integer> LIFT = Set.of(10, 21, 62, 88, 120, 121, 122, 123);
    private static final Set<Integer> LOWER = Set.of(19, 23, 36, 37, 38, 45, 60, 70, 71, 82, 83, 84, 98, 102);
    private static final Set<Integer> LIGHT = Set.of(12, 13, 17, 35, 79, 80, 81, 104, 138, 139);

    private final DoomRun run;
    /**
     * Heights are in block units, indexed by sector, and are kept in step with run.map.exact when
     * that is present.
     */
    private final double[] floors;
    private final double[] ceilings;
    /**
     * Neighbour sets are built from two-sided lines. Insertion order follows the order of the line
     * list, so findFirst on them is deterministic.
     */
    private final List<Set<Integer>> adjacent = new ArrayList<>();
    private final Set<Integer> used = new HashSet<>();
    /**
     * Holds at most one pending restore per sector, giving the tick at which to apply it and the
     * heights to restore.
     */
    private final Map<Integer, ReturnAction> returns = new HashMap<>();
    /**
     * Holds floor and ceiling targets that tryChange refused. Each entry is removed only when a
     * later attempt succeeds or the sector already has those heights.
     */
    private final Map<Integer, double[]> deferred = new HashMap<>();
    private final ArrayDeque<MapBlueprint.Placement> pending = new ArrayDeque<>();
    private long tick;
    private boolean bossTriggered;

    private record ReturnAction(long at, double floor, double ceiling) {}

    public DoomActions(DoomRun run) {
        this.run = run;
        int size = run.map.sectors.size();
        floors = new double[size];
        ceilings = new double[size];
        for (int i = 0; i < size; i++) {
            var s = run.map.sectors.get(i);
            // Rounds the map height to the nearest half block above a base of 64. For example, a
            // floor of 40 gives 40/16=2.5, plus 0.5 is 3, floored to 3, halved to 1.5, for a floor
            // of 65.5. The ceiling is rounded up instead, so a ceiling of 44 gives 65.5.
            floors[i] = 64 + Math.floor(s.floor() / 16.0 + 0.5) / 2.0;
            ceilings[i] = 64 + Math.ceil(s.ceiling() / 16.0) / 2.0;
            // Keeps an open sector at least half a block tall. With the example above, the ceiling
            // becomes max(65.5, 66.0) = 66.0.
            if (s.ceiling() > s.floor()) ceilings[i] = Math.max(ceilings[i], floors[i] + 0.5);
            // When exact geometry exists, its stored heights replace the rounded ones, but the
            // rounding above still runs first.
            if (run.map.exact != null) {
                floors[i] = run.map.exact.floors[i];
                ceilings[i] = run.map.exact.ceilings[i];
            }
            adjacent.add(new LinkedHashSet<>());
        }
        for (var line : run.map.lines) {
            if (line.back() >= 0 && line.front() != line.back()) {
                adjacent.get(line.front()).add(line.back());
                adjacent.get(line.back()).add(line.front());
            }
        }
    }

    public boolean use(class_3222 player) {
        // Returns false without searching while run.protectedPhase() is true.
        if (run.protectedPhase()) return false;
        class_243 pos = player.method_73189();
        class_243 look = player.method_5828(1.0F);
        // nearest usable line within reach, in front of the player and not hidden behind blocks
        Optional<MapBlueprint.Line> candidate = run.map.lines.stream()
                .filter(line -> MANUAL.contains(line.special()) || USE.contains(line.special()))
                .filter(line -> line.nearest(pos).method_1025(pos) < 9.0)
                .filter(line -> line.nearest(pos).method_1020(pos).method_1029()
                        .method_1026(new class_243(look.field_1352, 0.0, look.field_1350)) > 0.1)
                .filter(line -> {
                    class_243 target = line.nearest(player.method_33571());
                    class_3965 hit = run.world.method_17742(new class_3959(player.method_33571(), target,
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                    // A line counts as visible if the ray misses everything or stops within the
                    // tolerance of the target point, which is the line's own surface.
                    return hit.method_17783() == class_239.class_240.field_1333
                            || hit.method_17784().method_1025(target) < 1.1;
                })
                .min(Comparator.comparingDouble(line -> line.nearest(pos).method_1025(pos)));
        // The result is activate's answer. A line that only shows the key-required message still
        // counts as handled.
        return candidate.isPresent() && activate(candidate.get(), player);
    }

    public void tick(class_3222 player, class_243 previous) {
        tick++;
        // place at most 2000 queued blocks per tick
        for (int i = 0; i < 2_000 && !pending.isEmpty(); i++) {
            // run.arenas.touch runs before each block is set.
            var place = pending.removeFirst();
            run.arenas.touch(run.map, place.pos());
            run.world.method_8652(place.pos(), place.state(), 2);
        }
        int sector = run.map.sectorAt(player.method_73189());
        for (var line : run.map.lines) {
            // Walk-over lines are every special except 0, 48 and the use-only sets.
            if (line.special() == 0 || line.special() == 48 || MANUAL.contains(line.special()) || USE.contains(line.special())) continue;
            if (line.crossed(previous, player.method_73189())) {
                activate(line, player);
                // Activation can end the run through exitMap, so checking stops once this object
                // is no longer run.actions or the run has entered its protected phase.
                if (run.actions != this || run.protectedPhase()) return;
            }
        }
        // The entries are copied first because tryChange removes keys from deferred while the loop
        // runs.
        for (var entry : new ArrayList<>(deferred.entrySet()))
            tryChange(entry.getKey(), entry.getValue()[0], entry.getValue()[1], player);
        for (var entry : new ArrayList<>(returns.entrySet())) {
            var action = entry.getValue();
            // A restore waits while that sector still has a deferred change. It also waits while
            // the player stands in the sector and the restored ceiling would be no more than 2
            // above the current floor. The restore is removed only after tryChange succeeds, so a
            // blocked one is tried again next tick.
            if (tick >= action.at && !deferred.containsKey(entry.getKey())
                    && !(sector == entry.getKey() && action.ceiling <= floors[entry.getKey()] + 2.0)
                    && tryChange(entry.getKey(), action.floor, action.ceiling, player)) {
                returns.remove(entry.getKey());
            }
        }
        if (sector >= 0) {
            int special = run.map.sectors.get(sector).special();
            // run.secrets.add returns false for a sector already recorded, so the sound plays only
            // the first time the sector is entered.
            if (special == 9 && run.secrets.add(sector)) {
                run.world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14709, class_3419.field_15248, 0.5F, 1.2F);
            }
            // damaging floors hurt once per second
            if (tick % 20 == 0 && Set.of(4, 5, 7, 11, 16).contains(special)) {
                // For special 11, a value of 3 or less from method_6032 ends the map with
                // exitMap(false) in place of damage. Special 7 deals 1.0 and the other listed
                // specials deal 2.0.
                if (special == 11 && player.method_6032() <= 3.0F) run.exitMap(false);
                else player.method_64397(run.world, player.method_48923().method_48831(), special == 7 ? 1.0F : 2.0F);
            }
        }
    }

    private boolean activate(MapBlueprint.Line line, class_3222 player) {
        int special = line.special();
        // Lines already in used, and specials 0 and 48, do nothing and return false.
        if (used.contains(line.id()) || special == 0 || special == 48) return false;
        String color = switch (special) {
            case 26, 32, 99, 133 -> "blue";
            case 27, 34, 136, 137 -> "yellow";
            case 28, 33, 134, 135 -> "red";
            default -> null;
        };
        // A missing key shows a message and returns true, but the line is not marked used, so it
        // can be tried again after the key is picked up.
        if (color != null && !run.keys.contains(color)) {
            player.method_7353(class_2561.method_43469("message.ralnerex.key_required",
                    class_2561.method_43471("keycolor.ralnerex." + color)), true);
            return true;
        }
        if (special == 11 || special == 51 || special == 52 || special == 124) {
            // exitMap gets true only for 51 and 124.
            run.exitMap(special == 51 || special == 124);
            return true;
        }

        List<Integer> targets = new ArrayList<>();
        // Lines that are not MANUAL, with tag 0, get no targets and return false.
        if (MANUAL.contains(special) && line.back() >= 0) {
            targets.add(line.back());
        } else if (line.tag() != 0) {
            for (int i = 0; i < run.map.sectors.size(); i++)
                if (run.map.sectors.get(i).tag() == line.tag()) targets.add(i);
        }
        if (targets.isEmpty()) return false;
        // This check comes after the target search, so an unsupported special with no targets
        // fails silently without the message.
        if (!run.map.unsupportedActions.isEmpty() && run.map.unsupportedActions.contains(special)) {
            player.method_7353(class_2561.method_43469("message.ralnerex.action_unsupported", special), true);
            return false;
        }
        if (special == 39 || special == 97) {
            // The destination is the first thing of type 14 found in any target sector. Without
            // one, the line fails and stays unused.
            var destination = run.map.things.stream()
                    .filter(thing -> thing.type() == 14 && targets.contains(thing.sector()))
                    .findFirst();
            if (destination.isEmpty()) return false;
            var thing = destination.get();
            player.method_48105(run.world, thing.x(), thing.y(), thing.z(), Set.of(), thing.yaw(), 0.0F, true);
        } else if (special == 125 || special == 126) {
            return false;
        } else if (special == 7 || special == 8 || special == 100 || special == 127) {
            // stairs: raise connected sectors sharing the floor texture step by step
            Set<Integer> visited = new HashSet<>();
            // visited is shared across every target, so a sector reached from an earlier target is
            // not raised again. height accumulates over the whole flood from one target, not per
            // depth. With a 0.25 step from 65.0, the steps are 65.25, 65.5 and 65.75, and outside
            // exact mode these round to 65.5, 65.5 and 66.0.
            for (int first : targets) {
                ArrayDeque<Integer> queue = new ArrayDeque<>();
                queue.add(first);
                double height = floors[first];
                // Neighbours are followed only if their floor texture matches this first sector's
                // texture.
                String texture = run.map.sectors.get(first).floorTexture();
                while (!queue.isEmpty()) {
                    int current = queue.removeFirst();
                    if (!visited.add(current)) continue;
                    height += special == 100 || special == 127 ? 0.5 : 0.25;
                    change(current, run.map.exact != null ? height : Math.floor(height * 2 + 0.5) / 2, ceilings[current], player);
                    for (int neighbor : adjacent.get(current))
                        if (run.map.sectors.get(neighbor).floorTexture().equals(texture)) queue.add(neighbor);
                }
            }
        } else {
            for (int sector : targets) {
                double oldFloor = floors[sector];
                double oldCeiling = ceilings[sector];
                if (DOOR.contains(special)) {
                    boolean close = Set.of(3, 16, 42, 50, 75, 76, 107, 110, 113, 116).contains(special);
                    // Closing specials lower the ceiling onto the floor. Opening ones use the
                    // lowest neighbouring ceiling that is more than 1.8 above the floor, or
                    // floor+4 if there is none.
                    double ceiling = close ? floors[sector] : adjacent.get(sector).stream()
                            .mapToDouble(next -> ceilings[next]).filter(next -> next > floors[sector] + 1.8)
                            .min().orElse(floors[sector] + 4.0);
                    change(sector, floors[sector], ceiling, player);
                    boolean stay = Set.of(2, 31, 32, 33, 34, 46, 61, 86, 99, 103, 106, 109, 112, 115, 118,
                            133, 134, 135, 136, 137).contains(special);
                    // Non-staying doors return to their old heights after 90 ticks; used again
                    // before that, a door keeps the heights of the pending return.
                    if (!stay) returns.merge(sector, new ReturnAction(tick + 90, oldFloor, oldCeiling),
                            (pending, next) -> new ReturnAction(next.at, pending.floor, pending.ceiling));
                } else if (LIFT.contains(special)) {
                    // The lift drops to the lowest neighbouring floor, or stays put if there are
                    // no neighbours.
                    double floor = adjacent.get(sector).stream().mapToDouble(next -> floors[next])
                            .min().orElse(oldFloor);
                    // Never raises the floor. The lift comes back after 80 ticks, to the heights of
                    // a pending return if it is used again while down.
                    change(sector, Math.min(oldFloor, floor), oldCeiling, player);
                    returns.merge(sector, new ReturnAction(tick + 80, oldFloor, oldCeiling),
                            (pending, next) -> new ReturnAction(next.at, pending.floor, pending.ceiling));
                } else if (LIGHT.contains(special)) {
                    boolean dark = special == 35 || special == 79 || special == 104 || special == 139;
                    // Only columns where ((x - arena offset) * 7 + z * 13) % 29 == 0 are changed,
                    // one block below the rounded-up old ceiling. For example, offset-relative x 0
                    // and z 0 qualify, while x 2 and z 1 give 27 and do not. Java's % can be
                    // negative, and only an exact 0 counts.
                    for (var column : run.map.sectorColumns.get(sector))
                        if (((column.x() - ArenaLayout.offsetX(run.map.id)) * 7
                                + column.z() * 13) % 29 == 0)
                            pending.add(new MapBlueprint.Placement(
                                    new class_2338(column.x(), (int) Math.ceil(oldCeiling) - 1, column.z()),
                                    dark ? class_2246.field_10124.method_9564() : class_2246.field_31037.method_9564()));
                } else {
                    // LOWER specials take the lowest neighbouring floor. Other specials take the
                    // lowest neighbouring floor above the current one, or rise by 1.0 if there is
                    // none. The overrides below then replace this value for particular specials.
                    double floor = LOWER.contains(special)
                            ? adjacent.get(sector).stream().mapToDouble(next -> floors[next]).min().orElse(oldFloor)
                            : adjacent.get(sector).stream().mapToDouble(next -> floors[next])
                            .filter(next -> next > oldFloor).min().orElse(oldFloor + 1.0);
                    if (special == 5 || special == 91) {
                        floor = adjacent.get(sector).stream().mapToDouble(next -> ceilings[next])
                                .min().orElse(oldCeiling);
                    }
                    if (LOWER.contains(special) && (special == 36 || special == 70 || special == 71 || special == 98)) floor += 0.25;
                    if (special == 58 || special == 59 || special == 92 || special == 93) floor = oldFloor + 0.75;
                    if (special == 140) floor = oldFloor + 16.0;
                    // Outside exact mode, the target rounds to the nearest half block. For
                    // example, 65.3 gives floor(131.1) = 131, which is 65.5.
                    change(sector, run.map.exact != null ? floor : Math.floor(floor * 2 + 0.5) / 2, oldCeiling, player);
                    if (special == 9) {
                        // Takes the first ring neighbour that has a neighbour other than this
                        // sector. Both this sector and that ring are set to the outer sector's
                        // floor, which replaces the change just made above.
                        for (int ring : adjacent.get(sector)) {
                            var outside = adjacent.get(ring).stream().filter(next -> next != sector).findFirst();
                            if (outside.isPresent()) {
                                change(sector, floors[outside.get()], oldCeiling, player);
                                change(ring, floors[outside.get()], ceilings[ring], player);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!REPEAT.contains(special)) {
            used.add(line.id());
        }
        // The sound plays for every successful activation, including a teleport.
        run.world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15134, class_3419.field_15245, 0.7F, 0.8F);
        return true;
    }

    private void change(int sector, double floor, double ceiling, class_3222 player) {
        // A refused change is remembered and replaces any earlier deferred target for the sector.
        if (!tryChange(sector, floor, ceiling, player)) deferred.put(sector, new double[]{floor, ceiling});
    }

    /**
     * Tests whether the box overlaps the bounding rectangle of any polygon of the given sector,
     * strictly on both horizontal axes.
     */
    private static boolean touches(ExactMap map, int sector, class_238 box) {
        for (var polygon : map.polygons)
            if (polygon.sector() == sector && box.field_1323 < polygon.maxX() && box.field_1320 > polygon.minX()
                    && box.field_1321 < polygon.maxZ() && box.field_1324 > polygon.minZ()) return true;
        return false;
    }

    private boolean tryChange(int sector, double floor, double ceiling, class_3222 player) {
        // Non-finite heights are treated as done, so they are neither applied nor deferred.
        if (!Double.isFinite(floor) || !Double.isFinite(ceiling)) return true;
        floor = Math.clamp(floor, -60.0, 300.0);
        // The ceiling is clamped to at least the floor, so a ceiling below the floor becomes a
        // closed sector.
        ceiling = Math.clamp(ceiling, floor, 315.0);
        double oldFloor = floors[sector];
        double oldCeiling = ceilings[sector];
        if (floor == oldFloor && ceiling == oldCeiling) {
            deferred.remove(sector);
            return true;
        }
        // The player is carried only when standing in the sector within 0.6 of its old floor.
        boolean carries = run.map.sectorAt(player.method_73189()) == sector
                && Math.abs(player.method_23318() - oldFloor) < 0.6;
        if (run.map.exact != null) {
            var exact = run.map.exact;
            var box = player.method_5829();
            double rise = floor + 0.02 - player.method_23318();
            // Heights are written into exact first so that spaceEmpty can test the new shape. They
            // are rolled back below if the test fails.
            boolean wasEmpty = ExactGeometry.spaceEmpty(exact, box);
            exact.floors[sector] = floor;
            exact.ceilings[sector] = ceiling;
            boolean ok = ExactGeometry.spaceEmpty(exact, carries ? box.method_989(0.0, rise, 0.0) : box);
            // a small step up lifts the player along instead of blocking the move
            if (!ok && wasEmpty && !carries && floor > oldFloor && rise > 0.0 && rise < 0.6
                    && ExactGeometry.spaceEmpty(exact, box.method_989(0.0, rise, 0.0))) {
                ok = true;
                carries = true;
            }
            // If the player already overlapped solid space, the change is still allowed as long as
            // the player's slightly grown box does not touch this sector.
            if (!ok && !wasEmpty) ok = !touches(exact, sector, box.method_1014(0.1));
            if (!ok) {
                exact.floors[sector] = oldFloor;
                exact.ceilings[sector] = oldCeiling;
                return false;
            }
            // Bumps exact.revision after each accepted exact change.
            exact.revision++;
        }
        floors[sector] = floor;
        ceilings[sector] = ceiling;
        deferred.remove(sector);
        if (carries && floor != oldFloor)
            player.method_5859(player.method_23317(), floor + 0.02, player.method_23321());
        boolean closed = ceiling <= floor;
        List<class_2680> materials = run.map.sectorMaterials.get(sector);
        boolean sky = run.map.sectors.get(sector).ceilingTexture().equals("F_SKY1");
        for (var column : run.map.sectorColumns.get(sector)) {
            // The rebuilt span covers at least from terrainBottom to terrainTop. It is widened to
            // one block below the new floor and one above the higher of the old and new ceilings,
            // within -64 to 319, so a lowered ceiling clears its old blocks.
            int low = Math.max(-64, Math.min(run.map.terrainBottom, (int) Math.floor(floor) - 1));
            int high = Math.min(319, Math.max(run.map.terrainTop, (int) Math.ceil(Math.max(oldCeiling, ceiling)) + 1));
            for (int y = low; y <= high; y++) {
                class_2680 block;
                // For a floor of 65.5 and a ceiling of 68, the choices are: materials 0 for y=64
                // and below, materials 2 for 65, air for 66 and 67, then materials 1 from 68 up. A
                // sky ceiling keeps everything above the floor as air.
                if (y < Math.floor(floor)) block = materials.get(0);
                else if (closed) block = class_2246.field_10085.method_9564();
                else if (y == Math.floor(floor) && floor % 1.0 != 0.0) block = materials.get(2);
                else if (sky || y < Math.floor(ceiling)) block = class_2246.field_10124.method_9564();
                else block = ceiling % 1.0 != 0.0 && y == Math.floor(ceiling) ? materials.get(3) : materials.get(1);
                // In exact mode, every non-air block becomes one fixed block state, so the
                // materials list only decides which positions are solid.
                if (run.map.exact != null && !block.method_26215()) block = class_2246.field_10499.method_9564();
                pending.add(new MapBlueprint.Placement(new class_2338(column.x(), y, column.z()), block));
            }
        }
        return true;
    }

    public void bossGate() {
        // The flag is set before the player check, so a call made with no player still uses up the
        // gate.
        if (bossTriggered) return;
        bossTriggered = true;
        var player = run.player();
        if (player == null) return;
        for (int sector = 0; sector < run.map.sectors.size(); sector++) {
            if (run.map.sectors.get(sector).tag() == 666) {
                // Each sector tagged 666 drops to its lowest neighbouring floor, with no rounding.
                // A blocked drop goes to deferred like any other change.
                double floor = adjacent.get(sector).stream().mapToDouble(next -> floors[next])
                        .min().orElse(floors[sector]);
                change(sector, floor, ceilings[sector], player);
            }
        }
    }
}
