/*
 * Runs one player's session through prebuilt maps on the server. The session starts in a lobby
 * with mode menus, waits in a preparing phase until PrebuiltMaps reports the pending map ready,
 * and then plays. A map change always goes through load(), which only records the pending map, and
 * then activatePrepared(), which clears the old map's entities, binds geometry, and calls enter()
 * to teleport the player and spawn things. tick() drives everything and returns early for defeat,
 * preparing, a pending transition, the lobby or an open augment offer before combat runs. Run
 * progress lives in fields that resetProgress() restores, and serial counters make stale menu
 * screens inert.
 */
package dev.ralnerex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3917;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The player is looked up by UUID on every call to player(), so any use of it must allow for null
 * while the owner is not in the server's player list.
 */
public final class DoomRun {
    public final MinecraftServer server;
    public final class_3218 world;
    public final UUID owner;
    /**
     * Currently active map. It keeps pointing at the old map while pendingMap is being prepared,
     * and the first load() sets it directly so release and cleanup never see null.
     */
    public MapBlueprint map;
    public DoomActions actions;
    public final PrebuiltMaps arenas;
    /**
     * True from load() until activatePrepared() succeeds; while set, tick() only polls readiness
     * and shows loading progress on the boss bar.
     */
    private boolean preparing = true;
    private MapBlueprint pendingMap;
    private long loadStarted;
    public final DoomCombat combat = new DoomCombat(this);
    /**
     * queuedMode holds a start request made before maps were ready; tick() starts it from the
     * lobby once mapsPrepared() turns true.
     */
    private RunMode mode = RunMode.NORMAL, queuedMode;
    private RunMode.Challenge queuedChallenge, challenge;
    private boolean lobby;
    private boolean trialArsenal;
    /**
     * menuSerial is bumped when a mode menu opens and on reset; click handlers compare the serial
     * they captured, so clicks on a superseded screen do nothing.
     */
    private int loop = 1, stage = 1, menuSerial;
    /**
     * combatTicks only advances in active combat, not in the lobby, while preparing or during an
     * offer; the speedrun limit and HUD timer both read it.
     */
    private long combatTicks, lastLoadMillis;
    /**
     * Things waiting to spawn, either because the 192 enemy cap was hit or because they are mode
     * extras; spawnReinforcements() takes from the head and re-queues at the tail.
     */
    private final ArrayDeque<MapBlueprint.Thing> reinforcements = new ArrayDeque<>();
    private final List<Enemy> enemies = new ArrayList<>();
    private final List<Pickup> pickups = new ArrayList<>();
    private final List<Shot> shots = new ArrayList<>();
    private final List<class_1297> playerProjectiles = new ArrayList<>();
    private final Set<class_1297> enemyMissiles = new HashSet<>();
    private final Set<class_1923> activeChunks = new HashSet<>();
    /**
     * Rank per augment; acquisitionOrder keeps each augment once, in first-acquired order, for the
     * HUD.
     */
    private final EnumMap<Augment, Integer> augments = new EnumMap<>(Augment.class);
    private final List<Augment> acquisitionOrder = new ArrayList<>();
    private final EnumSet<DoomWeapons.Weapon> unlocked = EnumSet.of(DoomWeapons.Weapon.FIST, DoomWeapons.Weapon.PISTOL);
    public final Set<String> keys = new HashSet<>();
    public final Set<Integer> secrets = new HashSet<>();
    private final Random random = new Random();
    /**
     * Ammo pools by index 0 to 3, matched index for index with caps; Weapon.ammo selects the pool,
     * and pickup type 8 doubles caps up to 400, 100, 100 and 600.
     */
    private final int[] ammo = {50, 0, 0, 0};
    private final int[] caps = {200, 50, 50, 300};
    /**
     * Used as a loading bar while preparing; updateHud() hides it again.
     */
    private final class_3213 boss = new class_3213(class_2561.method_43471("bossbar.ralnerex.loading"), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
    /**
     * Non-empty while the player must choose an augment; showAugments() reads its first three
     * entries.
     */
    private List<Augment> offer = List.of();
    private long tick;
    private long nextFire;
    private int kills, mapKills, totalEnemies;
    /**
     * Kill count that triggers the next offer: the first at 6 kills, then 14, 22 and so on, since
     * each offer adds 8.
     */
    private int nextAugment = 6;
    private int offerSerial;
    /**
     * Starts at -1 so the first revision check always sends geometry.
     */
    private int sentGeometryRevision = -1;
    /**
     * Key bits for the HUD: bits 0 to 2 for types 5, 6 and 13, bits 3 to 5 for types 40, 39 and
     * 38.
     */
    private int hudKeyMask;
    /**
     * When set, enter() wipes inventory and resets the player before placing weapons;
     * resetProgress() sets it again.
     */
    private boolean firstMap = true;
    private boolean finished;
    private boolean defeated;
    /**
     * Map id waiting for advance(); while non-null, exitMap() ignores further exits.
     */
    private String requestedNext;
    /**
     * Position from the previous combat tick, passed to actions.tick() before being overwritten.
     */
    private class_243 lastPosition = class_243.field_1353;

    /**
     * False whenever the owner is offline, which keeps queued starts waiting.
     */
    public boolean mapsPrepared() { return player() != null && arenas.allReady(player()); }
    public boolean lobby() { return lobby; }
    public RunMode mode() { return mode; }
    public RunMode.Challenge challenge() { return challenge; }
    public int loop() { return loop; }
    public int stage() { return stage; }
    public long combatTicks() { return combatTicks; }
    public long lastLoadMillis() { return lastLoadMillis; }
    public int queuedEnemies() { return reinforcements.size(); }
    /**
     * Counts only entities that still pass method_5805; the list may hold dead entries until
     * tick() prunes them.
     */
    public int livingEnemies() { return (int) enemies.stream().filter(e -> e.entity.method_5805()).count(); }
    public boolean unlocked(DoomWeapons.Weapon w) { return unlocked.contains(w); }
    public void trackProjectile(class_1297 e) { this.playerProjectiles.add(e); }
    public int projectileCount() { return this.playerProjectiles.size(); }
    /**
     * Unlike addAmmo(), this applies no augment scaling and never refuses when the pool is already
     * full; it just clamps to the cap.
     */
    public void recoverAmmo(int kind, int amount) { ammo[kind] = Math.min(caps[kind], ammo[kind] + amount); }
    /**
     * Only enemies under the 1024 threshold of method_5858 are woken: method_5977(false) undoes
     * the method_5977(true) set at spawn, and method_5980 hands them the player.
     */
    public void wakeEnemies() { var p = player(); for (var e : enemies) if (e.entity.method_5858(p) < 1024) { e.entity.method_5977(false); e.entity.method_5980(p); } }
    public void refreshPlayerModifiers() { var p = player(); if (p != null) refreshModifiers(p); }
    /**
     * Keeps each enemy's health fraction while scaling its maximum, capped at 1024. Example: 10 of
     * 20 hit points with multiplier 1.5 becomes 15 of 30; 400 of 800 with multiplier 2 becomes 512
     * of 1024.
     */
    public void scaleEnemyHealth(double multiplier) { for (var e : enemies) if (e.entity.method_5805()) { double hp = e.entity.method_6063(); double next = Math.min(1024, hp * multiplier); float fraction = e.entity.method_6032() / (float) hp; e.entity.method_5996(class_5134.field_23716).method_6192(next); e.entity.method_6033((float) next * fraction); } }
    /**
     * A non-positive cost always succeeds. A shortfall can be paid in health with Blood Price:
     * hpCost = 2 × ceil(missing / 5), allowed only if at least 4 health remains, and it empties
     * the pool. Example: cost 8 with 1 in stock gives missing 7, ceil(1.4) = 2, so 4 health. The
     * message is shown only when blood is true.
     */
    public boolean spendAmmo(DoomWeapons.Weapon w, int cost, boolean blood) { if (cost <= 0) return true; if (ammo[w.ammo] >= cost) { ammo[w.ammo] -= cost; return true; } var p = player(); int missing = cost - ammo[w.ammo], hpCost = 2 * (int) Math.ceil(missing / 5.0); if (blood && rank(Augment.BLOOD_PRICE) > 0 && p.method_6032() - hpCost >= 4) { p.method_6033(p.method_6032() - hpCost); ammo[w.ammo] = 0; return true; } if (blood) p.method_7353(class_2561.method_43471("message.ralnerex.no_ammo"), true); return false; }
    public void trackEnemyMissile(class_1297 e) { this.enemyMissiles.add(e); }
    /**
     * Returns a copy so callers cannot change the recorded order.
     */
    public List<Augment> acquisitionOrder() { return List.copyOf(acquisitionOrder); }

    /**
     * The backup is captured before load() so finish() can restore it later; load() only queues
     * the first map, and tick() performs the activation.
     */
    public DoomRun(MinecraftServer server, class_3218 world, class_3222 player, MapBlueprint map) throws IOException {
        this.server = server; this.world = world; this.owner = player.method_5667(); this.arenas = RalneRex.SESSIONS.arenas(server, world, map);
        PlayerBackup.capture(server, player); boss.method_14088(player); load(map);
    }
    public class_3222 player() { return server.method_3760().method_14602(owner); }
    public boolean ready() { return !finished && !preparing && !defeated; }
    /**
     * True in any state where combat must not hurt the player: lobby, preparing, an open offer or
     * a pending defeat.
     */
    public boolean protectedPhase() { return lobby || preparing || !offer.isEmpty() || defeated; }
    public boolean finished() { return finished; }
    /**
     * bullets reports pool 0 only; augmentCount is the sum of all ranks, not the number of
     * distinct augments.
     */
    public Status status() { return new Status(map.id, ready(), kills, ammo[0], offer.size(), augments.values().stream().mapToInt(i -> i).sum()); }

    /**
     * Only sets the flag; the next tick() turns it into a return to the lobby.
     */
    public void defeat() { defeated = true; }

    /**
     * Records the target and asks arenas to prepare it first; clearing offer here discards any
     * unchosen augment choice.
     */
    private void load(MapBlueprint next) throws IOException {
        loadStarted = System.nanoTime();
        pendingMap = next; arenas.prioritize(next.id); preparing = true;
        if (map == null) map = next;
        var p = player(); if (p != null) { p.method_6075(); p.method_7346(); } offer = List.of();
    }

    /**
     * Cleanup and release of the old map run before readiness is checked a second time, so if that
     * check fails, preparing stays true and a later tick retries from an already emptied world.
     */
    private void activatePrepared(class_3222 p) throws IOException {
        if (!arenas.ready(pendingMap.id, p)) return;
        cleanupEntities(); combat.clearShots(); arenas.release(map);
        if (!arenas.ready(pendingMap.id, p)) return;
        map = pendingMap; arenas.activate(map); mapKills = 0; keys.clear(); hudKeyMask = 0; secrets.clear(); actions = new DoomActions(this);
        ExactGeometry.bind(world, map.exact);
        // Block to chunk coordinates with floorDiv so negative positions round down: x = -1 maps
        // to chunk -1 and x = 33 to chunk 2.
        for (var c : map.columns) activeChunks.add(new class_1923(Math.floorDiv(c.x(), 16), Math.floorDiv(c.z(), 16)));
        // The sent revision is recorded so tick() does not resend it. preparing is cleared before
        // enter(), so an exception from enter() reaches the caller's catch with the map already
        // switched.
        keepChunksLoaded(); ServerPlayNetworking.send(p, ExactStatePayload.of(map.exact)); sentGeometryRevision = map.exact.revision; preparing = false; pendingMap = null; enter(p);
        // Measured from load(), so it includes every tick spent waiting for readiness, not only
        // this activation.
        lastLoadMillis = (System.nanoTime() - loadStarted) / 1_000_000;
        RalneRex.LOGGER.info("Prepared map activation {}: {} ms (server; client render measured separately)", map.id, lastLoadMillis);
    }

    /**
     * If arenas.map() returns null, requestedNext is kept and the next tick calls advance() again.
     * Otherwise the map is loaded and activated at once; if it is not ready yet, preparing stays
     * set and tick() finishes the activation.
     */
    private void advance() throws IOException { if (requestedNext == null) return; arenas.check(requestedNext); arenas.prioritize(requestedNext); var next = arenas.map(requestedNext); if (next == null) return; requestedNext = null; load(next); activatePrepared(player()); }

    /**
     * Order matters: entity bookkeeping and chunk tickets run in every phase, then each phase
     * check returns early, so combat code only runs with a ready map, no offer and a player in the
     * run's world.
     */
    public void tick() {
        if (finished) return; var p = player();
        if (p == null) { cleanup(); return; }
        // Player projectiles are dropped once method_31481 holds, or are discarded once their
        // field_6012 counter exceeds 120. Chunk tickets are renewed every 20 ticks.
        tick++; enemyMissiles.removeIf(class_1297::method_31481); playerProjectiles.removeIf(entity -> { if (entity.method_31481()) return true; if (entity.field_6012 > 120) { entity.method_31472(); return true; } return false; }); if (tick % 20 == 0) keepChunksLoaded();
        // Checked before preparing, so a defeat always routes through the lobby reset.
        if (defeated) { returnToLobby(class_2561.method_43471("message.ralnerex.defeat")); return; }
        try {
            if (preparing) {
                arenas.check(pendingMap.id); activatePrepared(p);
                // Progress is readyCount over total, with total clamped to at least 1: 3 of 9
                // ready shows 0.333.
                if (preparing) { boss.method_14091(true); boss.method_5413(arenas.progressText(p)); boss.method_5408((float) arenas.readyCount(p) / Math.max(1, arenas.total())); }
                return;
            }
            if (requestedNext != null) { advance(); return; }
        } catch (Exception e) { RalneRex.LOGGER.error("Prepared map entry failed", e); finish(class_2561.method_43471("message.ralnerex.prepare_failed")); return; }
        // map.exact can change revision during play, and each change is pushed to the client once.
        if (map.exact != null && sentGeometryRevision != map.exact.revision) { ServerPlayNetworking.send(p, ExactStatePayload.of(map.exact)); sentGeometryRevision = map.exact.revision; }
        if (p.method_51469() != world) { finish(class_2561.method_43471("message.ralnerex.left_area")); return; }
        p.method_7344().method_7580(20); p.method_7344().method_7581(5); p.method_20803(0);
        // Falling more than 8 blocks below the map's lowest point counts as a defeat.
        if (p.method_23318() < map.minY - 8) { defeat(); return; }
        if (lobby) {
            // A data problem cancels a queued start, so it is not retried every tick.
            if (queuedMode != null && !arenas.problem().isEmpty()) { queuedMode = null; RalneRex.LOGGER.warn("Queued start cancelled; map data problem: {}", arenas.problem()); }
            if (queuedMode != null && mapsPrepared()) { var selected = queuedMode; queuedMode = null; beginMode(selected, queuedChallenge); return; }
            if (tick % 2 == 0) updateHud(p);
            return;
        }
        // While an offer is open, the player's motion is zeroed and every enemy is put back into
        // its spawn state. The chest screen is reopened every 5 ticks whenever the player's own
        // handler is the open one, so closing it does not skip the choice.
        if (!offer.isEmpty()) { p.method_18799(class_243.field_1353); for (var e : enemies) e.entity.method_5977(true); if (p.field_7512 == p.field_7498 && tick % 5 == 0) showAugments(); return; }
        combatTicks++;
        // 3600 ticks is 180 seconds at 20 ticks per second, which matches the HUD countdown of 180
        // - combatTicks / 20.
        if (challenge == RunMode.Challenge.SPEEDRUN && combatTicks > 3600) { returnToLobby(class_2561.method_43469("message.ralnerex.speedrun_timeout", RunMode.Challenge.SPEEDRUN.titleText())); return; }
        combat.tick();
        // An enemy whose entity was replaced in the world is re-bound to the live instance.
        for (ListIterator<Enemy> it = enemies.listIterator(); it.hasNext();) {
            var e = it.next(); var mob = e.entity;
            // The rebound record keeps the original doomType, and it.set replaces it in place
            // without disturbing the iteration.
            var live = world.method_66347(mob.method_5667()); if (live instanceof class_1308 current && current != mob) { mob = current; e = new Enemy(current, e.doomType); it.set(e); }
            // Kills count when health reaches zero. Vampire heals by its rank, type 3004 drops a
            // 2007 pickup and type 9 drops a 2001 shotgun pickup at the body's position.
            if (mob.method_6032() <= 0) { it.remove(); kills++; mapKills++; combat.onKill(mob, e.doomType); if (rank(Augment.VAMPIRE) > 0) p.method_6025(rank(Augment.VAMPIRE)); if (e.doomType == 3004) addPickup(mob.method_73189(), 2007); if (e.doomType == 9) addPickup(mob.method_73189(), 2001); continue; }
            // Entities removed from the world some other way leave the list without kill credit.
            if (mob.method_31481()) { it.remove(); continue; }
            mob.method_20803(0);
            // Every 10 ticks, nearby enemies under the 2304 threshold that pass method_6057
            // against the player are woken and aimed at the player.
            if (tick % 10 == 0 && mob.method_5858(p) < 2304 && mob.method_6057(p)) { mob.method_5977(false); mob.method_5980(p); }
        }
        if (tick % 10 == 0) spawnReinforcements(p);
        // The threshold advances even when rollOffer() returns nothing, so an empty roll skips
        // that offer instead of retrying every tick.
        if (kills >= nextAugment) { nextAugment += 8; createOffer(); return; }
        // A pickup stays in the world when collect() refuses it, for example ammo at its cap or
        // small health at full health.
        for (Iterator<Pickup> it = pickups.iterator(); it.hasNext();) { var pk = it.next(); if (p.method_73189().method_1025(pk.position) < 1.7 && collect(p, pk.type)) { pk.entity.method_31472(); it.remove(); world.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14627, class_3419.field_15248, .5f, 1.4f); } }
        // actions.tick() may change maps, which replaces actions or sets preparing; the rest of
        // this tick would then act on the wrong map, so it stops.
        var previousActions = actions; actions.tick(p, lastPosition); if (actions != previousActions || preparing) return;
        // An exit requested inside actions is carried out here, after the actions tick has
        // finished.
        if (requestedNext != null) { try { advance(); } catch (Exception e) { RalneRex.LOGGER.error("Map exit failed", e); finish(class_2561.method_43471("message.ralnerex.next_map_failed")); } return; }
        // Updated after actions.tick() so actions always compare against the previous tick's
        // position.
        lastPosition = p.method_73189();
        // E1M8's boss gate opens once no type 3003 enemy is alive or queued; it is called on every
        // tick after that point.
        if (map.id.equals("E1M8") && enemies.stream().noneMatch(enemy -> enemy.doomType == 3003) && reinforcements.stream().noneMatch(t -> t.type() == 3003)) actions.bossGate();
        if (tick % 2 == 0) updateHud(p);
    }

    private void enter(class_3222 p) {
        var start = map.start();
        // Only the first map after a reset wipes the inventory and resets the player; later maps
        // keep their state.
        if (firstMap) { p.method_31548().method_5448(); p.method_7336(class_1934.field_9216); p.method_6033(p.method_6063()); p.method_6073(0); firstMap = false; }
        // Each unlocked weapon goes into the inventory slot equal to its ordinal, so the slot
        // index identifies the weapon.
        refreshModifiers(p); p.method_6033(Math.min(p.method_6032(), p.method_6063())); for (var w : unlocked) p.method_31548().method_5447(w.ordinal(), new class_1799(DoomWeapons.ITEMS.get(w)));
        if (!p.method_48105(world, start.x(), start.y() + .05, start.z(), Set.of(), start.yaw(), 0, true)) throw new IllegalStateException("Could not teleport player into the original map");
        arenas.sendSpawnChunks(p, map); p.method_18799(class_243.field_1353); lastPosition = p.method_73189();
        // Only things with flag bit 2 set and bit 0x10 clear appear. Enemies spawn directly up to
        // 192, and the rest are queued; pickups appear only for types that pickupIcon() knows.
        if (!lobby) for (var t : map.things) if ((t.flags() & 2) != 0 && (t.flags() & 0x10) == 0) { if (enemyType(t.type()) != null) { if (enemies.size() < 192) spawnEnemy(t, p); else reinforcements.addLast(t); } else if (pickupIcon(t.type()) != null) addPickup(t.position(), t.type()); }
        // Extra enemies reuse the eligible spawn things in a cycle: with 5 spawns and 7 extras,
        // indices 0 to 4 are queued and then 0 and 1 again.
        if (!lobby) { var spawns = map.things.stream().filter(t -> (t.flags() & 2) != 0 && (t.flags() & 16) == 0 && enemyType(t.type()) != null).toList(); int extra = RunMode.extraEnemies(spawns.size(), mode == RunMode.ENDLESS ? loop : 1, challenge); for (int i = 0; i < extra; i++) reinforcements.addLast(spawns.get(i % spawns.size())); }
        // Queued enemies count toward the total, so the HUD ratio covers the whole map.
        totalEnemies = enemies.size() + reinforcements.size();
        if (lobby) { updateHud(p); showModeMenu(false); return; }
        updateHud(p);
    }

    private void spawnEnemy(MapBlueprint.Thing t, class_3222 p) {
        // The spawn is skipped silently if method_5883 yields no entity.
        var type = enemyType(t.type()); var mob = type.method_5883(world, class_3730.field_16461); if (mob == null) return;
        mob.method_5814(t.x(), t.y() + .05, t.z()); mob.method_36456(t.yaw()); mob.method_5636(t.yaw()); mob.method_5971(); mob.method_5977(true); mob.method_5780("ralnerex_enemy");
        // Base hit points of the monster's kind. They are then scaled by the loop (ENDLESS only) and by
        // combat, and capped at 1024.
        double hp = DoomMonsters.kind(type).health;
        // Example: base 60 with loop factor 1.5 and combat factor 2 gives 180; base 400 times 3 is
        // capped at 1024.
        hp = Math.min(1024, hp * RunMode.enemyHealth(mode == RunMode.ENDLESS ? loop : 1) * combat.enemyHealth());
        mob.method_5996(class_5134.field_23716).method_6192(hp); mob.method_6033((float) hp);
        // Type 3003 hits for 8; every other kind hits for 2.
        var attack = mob.method_5996(class_5134.field_23721); if (attack != null) attack.method_6192(t.type() == 3003 ? 8 : 2);
        var step = mob.method_5996(class_5134.field_47761); if (step != null) step.method_6192(0.75);
        // An enemy enters the list only if the world accepts the entity; a rejected spawn is not
        // queued again.
        if (world.method_8649(mob)) enemies.add(new Enemy(mob, t.type()));
    }

    private static class_1299<? extends class_1308> enemyType(int doomType) { return DoomMonsters.forThing(doomType); }
    /**
     * Returns null for types with no pickup, which is how addPickup() and enter() skip non-item
     * things.
     */
    private static class_1792 pickupIcon(int type) { return switch (type) { case 2001 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.SHOTGUN); case 2002 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.CHAINGUN); case 2003 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.ROCKET); case 2004 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.PLASMA); case 2005 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.CHAINSAW); case 2006 -> DoomWeapons.ITEMS.get(DoomWeapons.Weapon.BFG); case 2007, 2048 -> class_1802.field_8675; case 2008, 2049 -> class_1802.field_8145; case 2010, 2046 -> class_1802.field_8054; case 2047, 17 -> class_1802.field_8434; case 2011, 2012, 2013, 2014, 2023, 83 -> class_1802.field_8279; case 2015, 2018, 2019, 2022 -> class_1802.field_8523; case 2024, 2025, 2026, 2045 -> class_1802.field_8601; case 5, 40 -> class_1802.field_8273; case 6, 39 -> class_1802.field_8192; case 8 -> class_1802.field_8106; case 13, 38 -> class_1802.field_8264; default -> null; }; }
    /**
     * The entity is raised by .25, but the record keeps the thing's own position, and collection
     * distance is measured from that.
     */
    private void addPickup(class_243 pos, int type) { var icon = pickupIcon(type); if (icon == null) return; var item = new class_1542(world, pos.field_1352, pos.field_1351 + .25, pos.field_1350, new class_1799(icon)); item.method_6982(Short.MAX_VALUE); item.method_5875(true); item.method_5684(true); item.method_18799(class_243.field_1353); item.method_35190(); item.method_5780("ralnerex_pickup"); if (world.method_8649(item)) pickups.add(new Pickup(item, type, pos)); }
    /**
     * Weapon pickups always succeed and grant 2, 8 or 20 ammo. Ammo types fail when the pool is
     * full. Small health types are refused at full health, and Salvage cuts healing to three
     * quarters. Type 8 doubles each cap up to its limit and adds 10 of each. Keys set both the key
     * name and a HUD bit.
     */
    private boolean collect(class_3222 p, int type) { var gun = switch (type) { case 2001 -> DoomWeapons.Weapon.SHOTGUN; case 2002 -> DoomWeapons.Weapon.CHAINGUN; case 2003 -> DoomWeapons.Weapon.ROCKET; case 2004 -> DoomWeapons.Weapon.PLASMA; case 2005 -> DoomWeapons.Weapon.CHAINSAW; case 2006 -> DoomWeapons.Weapon.BFG; default -> null; }; if (gun != null) { unlocked.add(gun); p.method_31548().method_5447(gun.ordinal(), new class_1799(DoomWeapons.ITEMS.get(gun))); addAmmo(gun.ammo, gun == DoomWeapons.Weapon.ROCKET ? 2 : gun == DoomWeapons.Weapon.SHOTGUN ? 8 : 20); return true; } switch (type) { case 2007 -> { return addAmmo(0, 10); } case 2048 -> { return addAmmo(0, 50); } case 2008 -> { return addAmmo(1, 4); } case 2049 -> { return addAmmo(1, 20); } case 2010 -> { return addAmmo(2, 1); } case 2046 -> { return addAmmo(2, 5); } case 2047 -> { return addAmmo(3, 20); } case 17 -> { return addAmmo(3, 100); } case 2011, 2012, 2014 -> { if (p.method_6032() >= p.method_6063()) return false; var base = switch (type) { case 2012 -> 5f; case 2011 -> 2f; default -> .2f; }; p.method_6025(base * (rank(Augment.SALVAGE) > 0 ? .75f : 1f)); return true; } case 83, 2013, 2023 -> { p.method_6025(rank(Augment.SALVAGE) > 0 ? 15 : 20); return true; } case 2024, 2025, 2026, 2045 -> { p.method_6025(rank(Augment.SALVAGE) > 0 ? 3.75f : 5f); return true; } case 2015, 2022, 2018, 2019 -> { p.method_6073(Math.min(40, p.method_6067() + switch (type) { case 2015 -> .2f; case 2018 -> 10f; default -> 20f; })); return true; } case 5, 40 -> { keys.add("blue"); hudKeyMask |= 1 << (type == 5 ? 0 : 3); return true; } case 6, 39 -> { keys.add("yellow"); hudKeyMask |= 1 << (type == 6 ? 1 : 4); return true; } case 13, 38 -> { keys.add("red"); hudKeyMask |= 1 << (type == 13 ? 2 : 5); return true; } case 8 -> { for (int j = 0; j < 4; j++) { caps[j] = Math.min(caps[j] * 2, new int[]{400, 100, 100, 600}[j]); addAmmo(j, 10); } return true; } default -> { return false; } } }
    /**
     * Scavenger adds 50% per rank and Salvage multiplies by .6, rounded up: 10 with Scavenger 1
     * and Salvage gives ceil(10 × 1.5 × .6) = 9. A full pool refuses the pickup.
     */
    private boolean addAmmo(int kind, int amount) { if (ammo[kind] >= caps[kind]) return false; ammo[kind] = Math.min(caps[kind], ammo[kind] + (int) Math.ceil(amount * (1 + .5 * rank(Augment.SCAVENGER)) * (rank(Augment.SALVAGE) > 0 ? .6 : 1))); return true; }
    public void fire(DoomWeapons.Weapon weapon) { combat.fire(weapon); }

    /**
     * Unlocks every weapon and fills each pool to its cap. The trialArsenal flag makes exitMap()
     * skip RunRecords and changes the completion message.
     */
    public boolean trialArsenal() { var p = player(); if (p == null || !ready() || lobby || protectedPhase()) return false; for (var weapon : DoomWeapons.Weapon.values()) { unlocked.add(weapon); p.method_31548().method_5447(weapon.ordinal(), new class_1799(DoomWeapons.ITEMS.get(weapon))); } trialArsenal = true; System.arraycopy(caps, 0, ammo, 0, 4); updateHud(p); return true; }
    public int rank(Augment a) { return augments.getOrDefault(a, 0); }
    public float playerDamageMultiplier() { return combat.damageMultiplier(false); }

    /**
     * At most 24 attempts per call. A thing is put back at the tail while the player is under the
     * 64 method_1025 threshold or a live mob stands inside its 1.5 by 2 box.
     */
    private void spawnReinforcements(class_3222 p) { int attempts = Math.min(24, reinforcements.size()); while (attempts-- > 0 && enemies.size() < 192 && !reinforcements.isEmpty()) { var t = reinforcements.removeFirst(); var box = new class_238(t.x() - .75, t.y(), t.z() - .75, t.x() + .75, t.y() + 2, t.z() + .75); if (t.position().method_1025(p.method_73189()) < 64 || !world.method_8390(class_1308.class, box, class_1309::method_5805).isEmpty()) { reinforcements.addLast(t); continue; } spawnEnemy(t, p); } }
    /**
     * Offer size depends on rolled content; a non-empty roll bumps offerSerial so earlier screens
     * stop accepting clicks.
     */
    private void createOffer() { int total = augments.values().stream().mapToInt(Integer::intValue).sum(); var rolled = Augment.rollOffer(total, random, this::offerEligible); if (rolled.isEmpty()) return; offer = rolled; offerSerial++; if (player() != null) updateHud(player()); showAugments(); }

    /**
     * Melee Only excludes the listed augments in addition to each augment's own eligibility rule.
     */
    private boolean offerEligible(Augment a) { if (!a.eligible(augments)) return false; return challenge != RunMode.Challenge.MELEE_ONLY || !Set.of(Augment.SPLIT_SHOT, Augment.CLOSE_QUARTERS, Augment.BLOOD_PRICE, Augment.SALVAGE, Augment.RICOCHET, Augment.OMNIDIRECTIONAL, Augment.SINGULARITY).contains(a); }
    /**
     * Choices occupy slots 2, 4 and 6. A click counts only if it comes from the owner, matches the
     * serial captured when the screen opened and uses the field_7790 action. method_7601 returns
     * the empty stack, so that path moves nothing.
     */
    public void showAugments() { var p = player(); if (p == null || offer.isEmpty()) return; int serial = offerSerial; var choices = new class_1277(9); for (int i = 0; i < 3; i++) { var a = offer.get(i); var icon = new class_1799(a.icon); icon.method_57379(class_9334.field_49631, class_2561.method_43469("screen.ralnerex.augment_entry", a.tier.titleText(), a.titleText()).method_27692(a.tier.formatting)); icon.method_57379(class_9334.field_50239, class_2561.method_43470("ralnerex.augment." + a.name())); icon.method_57379(class_9334.field_49632, new class_9290(java.util.List.of(a.descriptionText()))); choices.method_5447(2 + i * 2, icon); } p.method_17355(new class_747((syncId, inv, player) -> new class_1707(class_3917.field_18664, syncId, inv, choices, 1) { @Override public void method_7593(int slot, int button, class_1713 type, class_1657 actor) { if (actor.method_5667().equals(owner) && offerSerial == serial && !offer.isEmpty() && type == class_1713.field_7790 && (slot == 2 || slot == 4 || slot == 6)) chooseAugment((slot - 2) / 2, serial); } @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; } }, class_2561.method_43471("screen.ralnerex.augment"))); }
    /**
     * Eligibility is checked again because ranks may have changed since the roll. Afterwards,
     * health is clamped to the new maximum, and every enemy is woken and aimed at the player.
     */
    private void chooseAugment(int choice, int serial) { if (serial != offerSerial || choice < 0 || choice >= offer.size()) return; var selected = offer.get(choice); if (!selected.eligible(augments)) return; offer = List.of(); augments.merge(selected, 1, Integer::sum); if (!acquisitionOrder.contains(selected)) acquisitionOrder.add(selected); var p = player(); if (p == null) return; refreshModifiers(p); p.method_6033(Math.min(p.method_6032(), p.method_6063())); if (selected == Augment.VITALITY) p.method_6025(4); if (selected == Augment.BULWARK) p.method_6073(p.method_6067() + 10); p.method_7346(); for (var e : enemies) { e.entity.method_5977(false); e.entity.method_5980(p); } }
    /**
     * Speed is .45 + .1 × Stride + combat bonus, capped at 1.5. Health is 4 × Vitality, capped at
     * 1000, minus 4 with Execution and minus 10 in Glass, floored at -16. Example: Vitality 2 with
     * Execution in Glass gives 8 - 4 - 10 = -6.
     */
    private void refreshModifiers(class_3222 p) { setModifier(p, class_5134.field_45124, "run_armor", 40, class_1322.class_1323.field_6328); setModifier(p, class_5134.field_23719, "run_speed", Math.min(1.5, .45 + .1 * rank(Augment.STRIDE) + combat.speedBonus()), class_1322.class_1323.field_6330); setModifier(p, class_5134.field_47761, "run_step", .15, class_1322.class_1323.field_6328); setModifier(p, class_5134.field_23716, "run_health", Math.max(-16, Math.min(1000, 4 * rank(Augment.VITALITY)) - (rank(Augment.EXECUTION) > 0 ? 4 : 0) - (challenge == RunMode.Challenge.GLASS ? 10 : 0)), class_1322.class_1323.field_6328); }
    /**
     * The old modifier with the same id is removed first, so repeated refreshes replace the value
     * instead of stacking.
     */
    private static void setModifier(class_3222 p, class_6880<class_1320> attr, String name, double value, class_1322.class_1323 op) { var instance = p.method_5996(attr); if (instance == null) return; var id = class_2960.method_60655("ralnerex", name); instance.method_6200(id); instance.method_26835(new class_1322(id, value, op)); }
    public static void removeRunModifiers(class_3222 p) { p.method_5996(class_5134.field_45124).method_6200(class_2960.method_60655("ralnerex", "run_armor")); p.method_5996(class_5134.field_23719).method_6200(class_2960.method_60655("ralnerex", "run_speed")); p.method_5996(class_5134.field_47761).method_6200(class_2960.method_60655("ralnerex", "run_step")); p.method_5996(class_5134.field_23716).method_6200(class_2960.method_60655("ralnerex", "run_health")); }

    /**
     * Unlocked weapons and owned augments are sent as bit masks indexed by ordinal; order and
     * ranks are parallel arrays in acquisition order.
     */
    private void updateHud(class_3222 p) {
        boss.method_14091(false); var weapon = DoomWeapons.from(p.method_6047()); int mask = 0; for (var w : unlocked) mask |= 1 << w.ordinal(); int augmentMask = 0; for (var a : augments.keySet()) if (augments.get(a) > 0) augmentMask |= 1 << a.ordinal(); int[] order = new int[acquisitionOrder.size()], ranks = new int[order.length]; for (int i = 0; i < order.length; i++) { var a = acquisitionOrder.get(i); order[i] = a.ordinal(); ranks[i] = rank(a); } class_5250 info;
        if (lobby) info = mapsPrepared() ? class_2561.method_43471("hud.ralnerex.lobby_ready") : class_2561.method_43469("hud.ralnerex.lobby_progress", arenas.progressText(p));
        else { info = mode.titleText(); if (mode == RunMode.ENDLESS) info.method_10852(class_2561.method_43470(" · ")).method_10852(class_2561.method_43469("hud.ralnerex.loop", loop)); info.method_10852(class_2561.method_43470(" · ")).method_10852(class_2561.method_43469("hud.ralnerex.stage", stage)); if (challenge != null) info.method_10852(class_2561.method_43470(" · ")).method_10852(challenge.titleText()); }
        if (challenge == RunMode.Challenge.SPEEDRUN) info.method_10852(class_2561.method_43470(" · ")).method_10852(class_2561.method_43469("hud.ralnerex.time_left", (int) Math.max(0, 180 - combatTicks / 20))); if (trialArsenal) info.method_10852(class_2561.method_43470(" · ")).method_10852(class_2561.method_43471("hud.ralnerex.trial"));
        // Health and armor are sent ×5, rounded. Weapon ammo is -1 for no weapon or a free weapon.
        // The augment countdown is -1 in the lobby and 0 while an offer is open.
        ServerPlayNetworking.send(p, new DoomHudPayload(map.id, map.exact.wadHash, Math.round(p.method_6032() * 5), Math.round(p.method_6067() * 5), weapon == null || weapon.cost == 0 ? -1 : ammo[weapon.ammo], mask, hudKeyMask, ammo.clone(), caps.clone(), mapKills, totalEnemies, lobby ? -1 : offer.isEmpty() ? Math.max(0, nextAugment - kills) : 0, secrets.size(), augments.values().stream().mapToInt(n -> n).sum(), info, combat.heat(), combat.momentum(), combat.fever(), combat.souls(), combat.execution(), augmentMask, order, ranks));
    }

    /**
     * Swarm refuses the exit while any enemy is alive or still queued.
     */
    public void exitMap(boolean secret) { if (!ready() || lobby || !offer.isEmpty() || requestedNext != null) return; if (challenge == RunMode.Challenge.SWARM && (livingEnemies() > 0 || !reinforcements.isEmpty())) { player().method_7353(class_2561.method_43471("message.ralnerex.swarm_remaining"), true); return; }
        // Challenge mode ends after its first exit and returns to the lobby, recording the result
        // unless the trial arsenal was used.
        if (mode == RunMode.CHALLENGE) { if (!trialArsenal) RunRecords.complete(server, owner, "challenge_" + challenge.name(), loop, combatTicks); returnToLobby(class_2561.method_43469(trialArsenal ? "message.ralnerex.challenge_complete_trial" : "message.ralnerex.challenge_complete", challenge.titleText())); return; }
        // Reads single digits from the id: "E2M5" gives episode 2 and mission 5.
        int episode = map.id.charAt(1) - '0', mission = map.id.charAt(3) - '0';
        // Mission 8 ends an episode: the next episode's first map follows if available, Endless
        // wraps to E1M1 with loop + 1, and otherwise the run returns to the lobby.
        if (mission == 8 && !secret) { if (!trialArsenal) RunRecords.complete(server, owner, mode.name(), loop, combatTicks); String next = "E" + (episode + 1) + "M1"; if (MapBlueprint.available().contains(next)) { stage++; requestTransition(next); return; } if (mode == RunMode.ENDLESS) { loop++; stage = 1; requestTransition("E1M1"); return; } returnToLobby(class_2561.method_43469("message.ralnerex.normal_complete", kills)); return; }
        // A secret exit goes to mission 9. Leaving 9 returns to mission 4, 6, 7 or 3 for episode
        // 1, 2, 3 or 4 and higher, so E2M9 leads to E2M6.
        int next = secret ? 9 : mission == 9 ? new int[]{0, 4, 6, 7, 3}[Math.min(episode, 4)] : mission + 1;
        String id = "E" + episode + "M" + next; if (!MapBlueprint.available().contains(id)) { returnToLobby(class_2561.method_43469("message.ralnerex.next_map_missing", class_2561.method_43470(id))); return; }
        stage++; requestTransition(id);
    }

    /**
     * Any failure during the transition ends the run, not just the map change.
     */
    private void requestTransition(String id) { requestedNext = id; try { advance(); } catch (Exception e) { RalneRex.LOGGER.error("Map exit failed", e); finish(class_2561.method_43471("message.ralnerex.next_map_failed")); } }

    public void setLobby() { lobby = true; }
    /**
     * Both serials are bumped so any augment or mode screen still open stops reacting.
     */
    private void resetProgress() { queuedMode = null; queuedChallenge = null; augments.clear(); acquisitionOrder.clear(); combat.reset(); kills = 0; nextAugment = 6; combatTicks = 0; stage = 1; loop = 1; trialArsenal = false; unlocked.clear(); unlocked.add(DoomWeapons.Weapon.FIST); unlocked.add(DoomWeapons.Weapon.PISTOL); var initial = new int[]{50, 0, 0, 0}; var capacity = new int[]{200, 50, 50, 300}; System.arraycopy(initial, 0, ammo, 0, 4); System.arraycopy(capacity, 0, caps, 0, 4); offer = List.of(); offerSerial++; menuSerial++; firstMap = true; defeated = false; requestedNext = null; var p = player(); if (p != null) { removeRunModifiers(p); p.method_6075(); p.method_7346(); } }
    /**
     * When maps are not ready, the request is only queued and tick() calls this again later.
     * Challenge mode requires a non-null challenge. Melee Only starts with the chainsaw.
     */
    public void beginMode(RunMode selected, RunMode.Challenge selectedChallenge) { if (!lobby || !ready()) return; if (!arenas.problem().isEmpty()) { RalneRex.LOGGER.warn("Mode start blocked; map data problem: {}", arenas.problem()); return; } if (!mapsPrepared()) { queuedMode = selected; queuedChallenge = selectedChallenge; return; } resetProgress(); mode = selected; challenge = selected == RunMode.CHALLENGE ? Objects.requireNonNull(selectedChallenge) : null; lobby = false; if (challenge == RunMode.Challenge.MELEE_ONLY) unlocked.add(DoomWeapons.Weapon.CHAINSAW); try { load(arenas.map("E1M1") != null ? arenas.map("E1M1") : MapBlueprint.load("E1M1")); activatePrepared(player()); } catch (Exception e) { RalneRex.LOGGER.error("모드 시작 실패", e); finish(class_2561.method_43471("message.ralnerex.mode_start_failed")); } }
    public void returnToLobby(String message) { returnToLobby(class_2561.method_43470(message)); }
    /**
     * Progress is reset before loading E1M1 in lobby mode. If that fails, the run is finished with
     * the original message.
     */
    public void returnToLobby(class_2561 message) { if (finished) return; RalneRex.LOGGER.info("Returning to lobby: {}", message.getString()); resetProgress(); challenge = null; lobby = true; try { load(arenas.map("E1M1") != null ? arenas.map("E1M1") : MapBlueprint.load("E1M1")); activatePrepared(player()); } catch (Exception e) { RalneRex.LOGGER.error("로비 복귀 실패", e); finish(message); } }

    /**
     * Mode icons sit at slots 2, 4 and 6, where slot 4 opens the challenge list. Challenges use
     * odd slots 1, 3, 5 and 7, indexed by (slot - 1) / 2. Slot 8 goes back or closes the screen. A
     * fresh serial invalidates older menus.
     */
    public void showModeMenu(boolean challenges) { var p = player(); if (p == null || !lobby || !ready()) return; int serial = ++menuSerial; var choices = new class_1277(9); if (challenges) { int i = 0; for (var c : RunMode.Challenge.values()) { var item = new class_1799(class_1802.field_8895); item.method_57379(class_9334.field_49631, c.titleText()); item.method_57379(class_9334.field_49632, new class_9290(java.util.List.of(c.descriptionText()))); choices.method_5447(1 + 2 * i++, item); } } else { var icons = new class_1792[]{class_1802.field_8371, class_1802.field_22420, class_1802.field_8137}; int i = 0; for (var m : RunMode.values()) { var item = new class_1799(icons[i]); item.method_57379(class_9334.field_49631, m.titleText()); item.method_57379(class_9334.field_49632, new class_9290(java.util.List.of(m.descriptionText()))); choices.method_5447(2 + 2 * i++, item); } } var back = new class_1799(class_1802.field_8691); back.method_57379(class_9334.field_49631, class_2561.method_43471(challenges ? "screen.ralnerex.back_to_modes" : "screen.ralnerex.quit_game")); choices.method_5447(8, back); p.method_17355(new class_747((syncId, inv, actor) -> new class_1707(class_3917.field_18664, syncId, inv, choices, 1) { @Override public void method_7593(int slot, int button, class_1713 type, class_1657 actor) { if (!actor.method_5667().equals(owner) || serial != menuSerial || !lobby || type != class_1713.field_7790) return; if (slot == 8) { if (challenges) showModeMenu(false); else if (actor instanceof class_3222 sp) sp.method_7346(); return; } if (challenges && slot >= 1 && slot <= 7 && slot % 2 == 1) beginMode(RunMode.CHALLENGE, RunMode.Challenge.values()[(slot - 1) / 2]); else if (!challenges && (slot == 2 || slot == 4 || slot == 6)) { if (slot == 4) showModeMenu(true); else beginMode(slot == 2 ? RunMode.NORMAL : RunMode.ENDLESS, null); } } @Override public class_1799 method_7601(class_1657 actor, int slot) { return class_1799.field_8037; } }, class_2561.method_43471(challenges ? "screen.ralnerex.challenge" : "screen.ralnerex.mode"))); }

    public void finish(String message) { finish(class_2561.method_43470(message)); }
    /**
     * cleanup() runs even when the player is offline; the backup is restored only if the player is
     * present.
     */
    public void finish(class_2561 message) { if (finished) return; var p = player(); cleanup(); if (p != null) try { PlayerBackup.restore(server, p); RalneRex.LOGGER.info("Run finished: {}", message.getString()); } catch (Exception e) { RalneRex.LOGGER.error("Restore failed; entry backup preserved", e); } }
    /**
     * Removes everything the run spawned and gives back the chunk tickets for active chunks before
     * forgetting them.
     */
    private void cleanupEntities() { reinforcements.clear(); for (var e : enemyMissiles) e.method_31472(); enemyMissiles.clear(); if (map != null) PrebuiltMaps.clearActors(world, map); for (var projectile : playerProjectiles) projectile.method_31472(); playerProjectiles.clear(); for (var e : enemies) e.entity.method_31472(); enemies.clear(); for (var p : pickups) p.entity.method_31472(); pickups.clear(); shots.clear(); for (var chunk : activeChunks) world.method_14178().method_66010(RalneRex.RUN_TICKET, chunk, 2); activeChunks.clear(); }
    private void keepChunksLoaded() { for (var chunk : activeChunks) world.method_14178().method_66009(RalneRex.RUN_TICKET, chunk, 2); }
    /**
     * Marks the run finished, releases its map, unbinds geometry, and tells the client to clear
     * both geometry and HUD.
     */
    public void cleanup() { arenas.release(map); finished = true; cleanupEntities(); boss.method_14094(); ExactGeometry.bind(world, null); var p = player(); if (p != null) { ServerPlayNetworking.send(p, ExactStatePayload.of(null)); ServerPlayNetworking.send(p, DoomHudPayload.clear()); } }

    /**
     * doomType is the map thing type, kept when the entity is rebound.
     */
    public record Enemy(class_1308 entity, int doomType) {}
    /**
     * position is the thing's spawn point, used for collection distance instead of the item
     * entity's position.
     */
    public record Pickup(class_1542 entity, int type, class_243 position) {}
    /**
     * Starts with a life of 80.
     */
    private static final class Shot { class_243 position, velocity; int life; final DoomWeapons.Weapon weapon; Shot(class_243 p, class_243 v, DoomWeapons.Weapon w) { position = p; velocity = v; weapon = w; life = 80; } }
    /**
     * Snapshot returned by status().
     */
    public record Status(String map, boolean ready, int kills, int bullets, int pendingChoices, int augmentCount) {}
}
