/*
 * Prepares every known map's terrain ahead of play and tracks, per player, which prepared maps
 * that player's client has acknowledged. The constructor seeds the initial map and queues the
 * others for decoding on one daemon thread. Each call to tick collects finished decodes, announces
 * each map to the player once, keeps chunk tickets alive, and advances a single slot at a time:
 * either a MapBuilder run or a time-boxed restore of recorded blocks. Callers cycle a map through
 * activate, touch and release; close and serverStopped decide which maps are recorded as clean
 * once the server stops.
 */
package dev.ralnerex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4282;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Prepares map terrain in the background before the maps are needed. */
public final class PrebuiltMaps implements AutoCloseable {
  /** A closed session whose clean maps are marked when the server stops. */
  private static final class Closed {
    final MinecraftServer server;
    final Path marker;
    final List<MapBlueprint> clean;

    Closed(MinecraftServer server, Path marker, List<MapBlueprint> clean) {
      this.server = server;
      this.marker = marker;
      this.clean = clean;
    }
  }

  /**
   * Per-map state. A slot is eligible for building only while map is set, failure is null and both
   * ready and active are false; dirty keeps only the first recorded state of each position, in
   * insertion order.
   */
  private static final class Slot {
    final String id;
    MapBlueprint map;
    MapBuilder builder;
    Throwable failure;
    /**
     * Null only for the initial map, which already has its map set, so tick never checks this
     * future for that slot.
     */
    CompletableFuture<MapBlueprint> decoded;
    final HashSet<class_1923> chunks = new HashSet<>();
    final LinkedHashMap<class_2338, class_2680> dirty = new LinkedHashMap<>();
    Iterator<Map.Entry<class_2338, class_2680>> reset;
    List<class_2672> spawnPackets = List.of();
    boolean ready, active, reused;

    Slot(String id) {
      this.id = id;
    }
  }

  private final MinecraftServer server;
  private final class_3218 world;
  private final LinkedHashMap<String, Slot> slots = new LinkedHashMap<>();
  /**
   * Map ids whose warmup payload has been sent to each player; accept ignores acknowledgments for
   * ids not in this set.
   */
  private final Map<UUID, Set<String>> requested = new HashMap<>();
  /**
   * Map ids that each player has acknowledged with a matching hash; ready also needs this set, not
   * just slot.ready.
   */
  private final Map<UUID, Set<String>> prepared = new HashMap<>();
  private final ExecutorService io =
      Executors.newSingleThreadExecutor(
          r -> {
            Thread thread = new Thread(r, "DOOM map preparation");
            thread.setDaemon(true);
            return thread;
          });
  private final Path sessionMarker;
  private final boolean trustSaved;
  private static final List<Closed> CLOSED = new ArrayList<>();
  private String priority;
  private int ticks;
  /**
   * The one slot being built or restored. It stays set across ticks until finish or a failure
   * clears it.
   */
  private Slot building;

  public PrebuiltMaps(MinecraftServer server, class_3218 world, MapBlueprint initial)
      throws IOException {
    this.sessionMarker =
        server.method_27050(class_5218.field_24188).resolve("ralnerex/prebuilt-v1/session-open");
    // This must be computed before the marker is written below. The marker exists at startup only
    // if an earlier session wrote it and serverStopped never deleted it, and in that case saved
    // terrain is not trusted.
    this.trustSaved = !Files.exists(sessionMarker);
    Files.createDirectories(sessionMarker.getParent());
    Files.writeString(sessionMarker, "open");
    this.server = server;
    this.world = world;
    this.priority = initial.id;
    // Inserting the initial map first puts it first in slot order, and putIfAbsent below keeps it
    // from being replaced.
    this.slots.put(initial.id, new Slot(initial.id));
    this.slots.get(initial.id).map = initial;
    for (String id : MapBlueprint.available()) this.slots.putIfAbsent(id, new Slot(id));
    for (Slot slot : this.slots.values()) {
      if (slot.map != null) continue;
      slot.decoded = CompletableFuture.supplyAsync(() -> {
        try {
          return MapBlueprint.load(slot.id);
        } catch (IOException ex) {
          // Wrapped so the future completes exceptionally; tick unwraps this through join and
          // records it as the slot's failure.
          throw new CompletionException(ex);
        }
      }, io);
    }
  }

  public MapBlueprint map(String id) {
    Slot slot = slots.get(id);
    return slot == null ? null : slot.map;
  }

  public void prioritize(String id) {
    priority = id;
  }

  public void accept(class_3222 player, MapWarmupPayload payload) {
    Slot slot = slots.get(payload.map());
    // Drops acknowledgments for unknown maps, for maps not yet decoded, and for a hash that
    // differs from the decoded map's.
    if (slot == null || slot.map == null || !slot.map.exact.wadHash.equals(payload.wadHash()))
      return;
    if (requested.getOrDefault(player.method_5667(), Set.of()).contains(slot.id))
      prepared.computeIfAbsent(player.method_5667(), ignored -> new HashSet<>()).add(slot.id);
  }

  public void disconnected(UUID player) {
    requested.remove(player);
    prepared.remove(player);
  }

  public int reusedCount() {
    return (int) slots.values().stream().filter(slot -> slot.reused).count();
  }

  /**
   * Reports the first failed slot in slot order, and returns an empty string when no slot has
   * failed.
   */
  public String problem() {
    return slots.values().stream()
        .filter(slot -> slot.failure != null)
        .map(slot -> slot.id + " 맵 준비 실패")
        .findFirst()
        .orElse("");
  }

  public int total() {
    return slots.size();
  }

  public int readyCount(class_3222 player) {
    return (int) slots.values().stream().filter(slot -> ready(slot.id, player)).count();
  }

  public boolean allReady(class_3222 player) {
    return readyCount(player) == total();
  }

  public boolean ready(String id, class_3222 player) {
    Slot slot = slots.get(id);
    return slot != null
        && slot.ready
        && prepared.getOrDefault(player.method_5667(), Set.of()).contains(id);
  }

  public String progress(class_3222 player) {
    return problem().isEmpty() ? "맵 사전 준비 " + readyCount(player) + " / " + total() : problem();
  }

  public class_2561 problemText() {
    return slots.values().stream()
        .filter(slot -> slot.failure != null)
        .map(
            slot ->
                class_2561.method_43469(
                    "message.ralnerex.map_failed", class_2561.method_43470(slot.id)))
        .findFirst()
        .orElse(class_2561.method_43473());
  }

  public class_2561 progressText(class_3222 player) {
    return problem().isEmpty()
        ? class_2561.method_43469(
            "message.ralnerex.map_progress", readyCount(player), total())
        : problemText();
  }

  /**
   * Throws only for an unknown id or a failed slot. It returns normally for a slot that is still
   * pending.
   */
  public void check(String id) throws IOException {
    Slot slot = slots.get(id);
    if (slot == null) throw new IOException("맵 자료 없음: " + id);
    if (slot.failure != null) throw new IOException(id + " 사전 준비 실패", slot.failure);
  }

  public void tick(class_3222 player) {
    ticks++;
    for (Slot slot : slots.values()) {
      // The decode result is taken only once, because after this the slot has either a map or a
      // failure.
      if (slot.map == null && slot.failure == null && slot.decoded.isDone()) {
        try {
          slot.map = slot.decoded.join();
          if (slot.map.exact == null) throw new IOException("Original map data missing");
        } catch (Exception ex) {
          slot.failure = ex;
          RalneRex.LOGGER.error("Map preload failed: " + slot.id, ex);
        }
      }
      if (slot.map == null || slot.failure != null) continue;
      // Set.add returns true only the first time, so each player gets one warmup payload per map.
      // With a null player, no payload is sent.
      if (player != null
          && requested
              .computeIfAbsent(player.method_5667(), ignored -> new HashSet<>())
              .add(slot.id))
        ServerPlayNetworking.send(player, new MapWarmupPayload(slot.id, slot.map.exact.wadHash));
      // Refreshes the tickets every 20th call. Before building starts a slot's chunk set is empty,
      // so this does nothing for it.
      if (ticks % 20 == 0) keepLoaded(slot);
    }
    // The prioritized map wins if it is eligible. Otherwise the first eligible slot in slot order
    // is chosen, so the initial map is considered before the others.
    if (building == null) {
      Slot wanted = slots.get(priority);
      if (wanted != null && !wanted.active && !wanted.ready && wanted.map != null && wanted.failure == null)
        building = wanted;
      else building = slots.values().stream()
          .filter(slot -> slot.map != null && !slot.ready && !slot.active && slot.failure == null)
          .findFirst()
          .orElse(null);
    }
    if (building == null) return;
    Slot slot = building;
    try {
      // Restore phase after release: recorded states are written back until 2,000,000 ns (2 ms)
      // have passed. The deadline is checked after each write, so at least one block is restored
      // per call, and the iterator keeps its place for the next call.
      if (slot.reset != null) {
        long deadline = System.nanoTime() + 2_000_000L;
        while (slot.reset.hasNext()) {
          Map.Entry<class_2338, class_2680> entry = slot.reset.next();
          world.method_8652(entry.getKey(), entry.getValue(), 2);
          if (System.nanoTime() >= deadline) return;
        }
        // Only a finished restore clears dirty and makes the slot ready again, through finish.
        slot.reset = null;
        slot.dirty.clear();
        finish(slot);
        return;
      }
      // First build call: it collects the chunk of every column and a 3×3 block of chunks around
      // the start. floorDiv keeps negative coordinates correct; for example, column x = -1 gives
      // chunk -1, not 0.
      if (slot.builder == null) {
        for (MapBlueprint.Column column : slot.map.columns)
          slot.chunks.add(
              new class_1923(Math.floorDiv(column.x(), 16), Math.floorDiv(column.z(), 16)));
        MapBlueprint.Thing start = slot.map.start();
        // Converting to an int and then shifting right by 4 divides by 16 rounding down. For
        // example, a start x of 35.7 gives 35 >> 4 = 2, so chunks 1 to 3 are added.
        int cx = class_3532.method_15357(start.x()) >> 4;
        int cz = class_3532.method_15357(start.z()) >> 4;
        for (int x = cx - 1; x <= cx + 1; x++)
          for (int z = cz - 1; z <= cz + 1; z++) slot.chunks.add(new class_1923(x, z));
        keepLoaded(slot);
        slot.builder = new MapBuilder(server, world, slot.map, trustSaved);
      }
      // A true result counts as completion; a false result means the build resumes on the next
      // call.
      if (slot.builder.tick()) {
        slot.reused = slot.builder.reused();
        RalneRex.LOGGER.info(
            "Prepared terrain {}: {} ms, {} changed blocks, reused={}",
            slot.id,
            slot.builder.elapsedMillis(),
            slot.builder.changedBlocks(),
            slot.builder.reused());
        finish(slot);
      }
    } catch (Exception ex) {
      // Clearing building lets the next call choose another slot. The failed slot stays excluded
      // from then on, and problem reports it.
      slot.failure = ex;
      building = null;
      RalneRex.LOGGER.error("Map preparation failed: " + slot.id, ex);
    }
  }

  /**
   * Searches a box 64 blocks beyond the map's bounds on each horizontal side, from y -64 to 320.
   * It removes Doom monsters, missiles, and entities whose method_5752 collection contains either
   * marker string.
   */
  public static void clearActors(class_3218 world, MapBlueprint map) {
    for (class_1297 entity :
        world.method_8390(
            class_1297.class,
            new class_238(
                map.minX - 64, -64.0, map.minZ - 64, map.maxX + 64, 320.0, map.maxZ + 64),
            entity ->
                entity instanceof DoomMonsterEntity
                    || entity instanceof DoomMissileEntity
                    || entity.method_5752().contains("ralnerex_pickup")
                    || entity.method_5752().contains("ralnerex_player_projectile")))
      entity.method_31472();
  }

  /**
   * Order matters: actors are cleared and geometry reset before the spawn packets are captured, so
   * the cached chunks reflect the prepared state. Clearing building frees tick to move on to
   * another slot.
   */
  private void finish(Slot slot) throws IOException {
    clearActors(world, slot.map);
    slot.map.resetGeometry();
    slot.spawnPackets = snapshotSpawn(slot.map);
    MapBuilder.mark(server, slot.map, false);
    slot.builder = null;
    slot.ready = true;
    building = null;
  }

  /**
   * Builds one packet for each chunk in the 3×3 block around the start chunk. They are captured
   * once per build and sent unchanged by every sendSpawnChunks call.
   */
  private List<class_2672> snapshotSpawn(MapBlueprint map) {
    MapBlueprint.Thing start = map.start();
    int cx = class_3532.method_15357(start.x()) >> 4;
    int cz = class_3532.method_15357(start.z()) >> 4;
    ArrayList<class_2672> packets = new ArrayList<>();
    for (int x = cx - 1; x <= cx + 1; x++)
      for (int z = cz - 1; z <= cz + 1; z++)
        packets.add(
            new class_2672(world.method_8497(x, z), world.method_14178().method_17293(), null, null));
    return List.copyOf(packets);
  }

  /**
   * Each ticket uses level 2. close removes tickets with the same ticket type and level, so those
   * values must stay in step.
   */
  private void keepLoaded(Slot slot) {
    for (class_1923 chunk : slot.chunks)
      world.method_14178().method_66009(RalneRex.PREBUILT_TICKET, chunk, 2);
  }

  /** Marks a prepared map as in use. */
  public void activate(MapBlueprint map) throws IOException {
    Slot slot = slots.get(map.id);
    if (slot == null || !slot.ready) throw new IOException("Map is not prepared");
    // An active slot is never chosen for building, so its terrain is left alone while in use.
    slot.active = true;
    map.resetGeometry();
  }

  /** Sends the cached chunks around the map's start position. */
  public void sendSpawnChunks(class_3222 player, MapBlueprint map) {
    MapBlueprint.Thing start = map.start();
    // The start chunk coordinates are sent before the cached chunk packets, using the same
    // rounding as snapshotSpawn.
    player.field_13987.method_14364(
        new class_4282(class_3532.method_15357(start.x()) >> 4, class_3532.method_15357(start.z()) >> 4));
    for (class_2672 packet : slots.get(map.id).spawnPackets) player.field_13987.method_14364(packet);
  }

  public void touch(MapBlueprint map, class_2338 position) {
    Slot slot = slots.get(map.id);
    // Must be called before the block changes, because it records the block's current state.
    // putIfAbsent keeps the state from before the first change, so later edits to the same
    // position do not overwrite it.
    if (slot != null) slot.dirty.putIfAbsent(position.method_10062(), world.method_8320(position));
  }

  /** Ends use of a map and queues player-changed blocks to be restored. */
  public void release(MapBlueprint map) {
    Slot slot = slots.get(map.id);
    if (slot == null || !slot.active) return;
    slot.active = false;
    slot.map.resetGeometry();
    // With nothing recorded the map stays ready at once; otherwise it becomes unready until tick
    // has written every recorded state back.
    if (!slot.dirty.isEmpty()) {
      slot.ready = false;
      slot.reset = slot.dirty.entrySet().iterator();
    }
  }

  public int dirtyBlocks(String id) {
    Slot slot = slots.get(id);
    return slot == null ? 0 : slot.dirty.size();
  }

  /**
   * Runs each closed session's clean maps through MapBuilder.mark with true, then deletes that
   * session's marker so the next session trusts saved terrain. A failure is logged and the
   * remaining sessions are still processed; the list is always cleared.
   */
  public static void serverStopped() {
    for (Closed closed : CLOSED) {
      try {
        for (MapBlueprint map : closed.clean) MapBuilder.mark(closed.server, map, true);
        Files.deleteIfExists(closed.marker);
      } catch (IOException ex) {
        RalneRex.LOGGER.warn("Map session close marker failed", ex);
      }
    }
    CLOSED.clear();
  }

  @Override
  public void close() {
    // Replaces any earlier entry for the same server and marker, so closing twice does not mark
    // maps twice.
    CLOSED.removeIf(closed -> closed.server == server && closed.marker.equals(sessionMarker));
    CLOSED.add(
        new Closed(
            server,
            sessionMarker,
            slots.values().stream()
                .filter(slot -> slot.ready && !slot.active && slot.dirty.isEmpty())
                .map(slot -> slot.map)
                .toList()));
    // Interrupts any decodes still queued or running, and then releases every ticket that
    // keepLoaded added.
    io.shutdownNow();
    for (Slot slot : slots.values())
      for (class_1923 chunk : slot.chunks)
        world.method_14178().method_66010(RalneRex.PREBUILT_TICKET, chunk, 2);
  }
}
