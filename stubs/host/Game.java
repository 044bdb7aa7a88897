// The launcher's game: the mod's entrypoints, an integrated server with the host player, the client mirroring
// him, and one line of the player's input at a time, after which it prints what the player would see.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.ralnerex.DoomHudPayload;
import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;
import dev.ralnerex.client.DoomHud;
import dev.ralnerex.client.OriginalMapRenderer;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7712;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2672;
import net.minecraft.class_2708;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_32;
import net.minecraft.class_332;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_4282;
import net.minecraft.class_442;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7196;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

public final class Game implements Predicate<String> {
    private static final Map<String, Integer> KEYS = Map.of("ESC", GLFW.GLFW_KEY_ESCAPE, "TAB", GLFW.GLFW_KEY_TAB, "ENTER", GLFW.GLFW_KEY_ENTER,
            "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN, "SPACE", GLFW.GLFW_KEY_SPACE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "F5", GLFW.GLFW_KEY_F5);
    /** A digit picture of the status bar: its font (STTNUM, STYSNUM, ...) and the digit. */
    private static final Pattern DIGIT = Pattern.compile("([A-Z]+NUM)(\\d)");
    private final PrintStream out;
    /** The host: an offline player, as singleplayer makes him. */
    private final GameProfile host = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private final class_310 client;
    private class_1132 server;
    private class_3222 player;
    private class_1703 shownContainer;
    private String bossBar = "none";
    private final List<String> chunks = new ArrayList<>();
    private final Set<Integer> tapped = new HashSet<>();
    /** A world was opened and has not ticked yet. */
    private boolean joining;
    /** The last line printed for each thing shown, so only changes are printed. */
    private final Map<String, String> shown = new HashMap<>();

    public Game(Path gameDir, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        FabricLoader.setGameDir(gameDir);
        client = new class_310(new class_32(gameDir.resolve("saves")));
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(Game.class.getClassLoader()
                .getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
        // Only the first fabric.mod.json the class loader finds is read, so only that mod's
        // entrypoints run, where Fabric Loader runs the main and then the client entrypoints of
        // every mod it loads.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(entry)).onInitialize();
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(entry)).onInitializeClient();
        ServerPlayNetworking.clientSink = this::toClient;
        class_7196.starter = (c, world) -> open(world);
        // The title screen's first tick; unless the mod opened a world there, the player opens his.
        client.method_1507(null);
        client.tick();
        if (server == null && client.field_1755 instanceof class_442) openWorld();
        joinTick();
        print();
    }

    private static Object create(JsonElement entrypoint) throws ReflectiveOperationException {
        return Class.forName(entrypoint.getAsString(), true, Game.class.getClassLoader()).getConstructor().newInstance();
    }

    /** The player plays saves/world from the world list: a new world is created, a saved one loaded (its custom dimensions ask first). */
    private void openWorld() {
        class_7196 loader = new class_7196(client, client.method_1586());
        if (!Files.isRegularFile(client.method_1586().method_19636().resolve("world/level.dat")))
            loader.method_41895("world", new class_1940("world", class_1934.SURVIVAL, false, class_1267.field_5802, false,
                    new class_1928(class_7712.field_40260.comp_1011()), class_7712.field_40260), new class_5285(0L, false, false), class_5317::method_64225, null);
        else loader.method_57784("world", () -> client.method_1507(null));
    }

    /** The world's integrated server starts (the overworld and every dimension in data/), the host joins it and the client enters. */
    @SuppressWarnings("unchecked")
    private void open(Path world) {
        out.println("world: " + world.getFileName());
        server = new class_1132(world, host, dimensions().toArray(class_5321[]::new));
        player = new class_3222(server, server.method_30002(), host);
        // The host always starts at 0.5, 64, 0.5 in the overworld, where the game puts a new
        // player at the world spawn and a returning one where he was saved.
        player.method_5814(0.5, 64, 0.5);
        server.method_3760().connect(player);
        client.server = server;
        mirror();
        client.method_1507(null);
        joining = true;
    }

    /** The joined world's first tick, in which the server takes in the join, comes before the player can type. */
    private void joinTick() {
        if (!joining) return;
        joining = false;
        tick();
    }

    private static List<class_5321<class_1937>> dimensions() {
        List<class_5321<class_1937>> keys = new ArrayList<>();
        try {
            for (URL url : Collections.list(Game.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> files = Files.walk(Path.of(uri), 3)) {
                    for (Path file : files.map(Path.of(uri)::relativize).toList())
                        if (file.getNameCount() == 3 && file.getName(1).toString().equals("dimension") && file.toString().endsWith(".json"))
                            keys.add(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(file.getName(0).toString(),
                                    file.getFileName().toString().replaceFirst("\\.json$", ""))));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list the dimensions", e);
        }
        return keys;
    }

    /** What the server sends the player's client: payloads, chunks and the view centre, the boss bar. */
    private void toClient(class_3222 to, Object message) {
        mirrorWorld();
        // Each message reaches the client at once, inside the server's own call, where the game
        // sends it over the connection and handles it later on the client's thread.
        if (message instanceof class_8710 payload) ClientPlayNetworking.receive(payload);
        else if (message instanceof class_2708 teleport) client.field_1724.teleported(teleport);
        else if (message instanceof class_4282 centre) chunks.add("(centre " + centre.chunkX() + "," + centre.chunkZ() + ")");
        else if (message instanceof class_2672 chunk) {
            client.field_1687.method_8497(chunk.pos().field_9181, chunk.pos().field_9180);
            chunk.blocks().forEach((pos, state) -> client.field_1687.method_8652(pos, state, 2));
            String last = chunks.isEmpty() ? "" : chunks.getLast();
            if (last.matches("\\d+ chunks?")) chunks.set(chunks.size() - 1, (Integer.parseInt(last.substring(0, last.indexOf(' '))) + 1) + " chunks");
            else chunks.add("1 chunk");
        } else if (message instanceof class_3213 bar)
            bossBar = bar.isVisible() && bar.hasPlayer(to) ? bar.getName().getString() + " " + Math.round(bar.getPercent() * 100) + "%" : "none";
    }

    /** A dimension change gives the client a new world and player, as the respawn packet does. */
    private void mirrorWorld() {
        if (player == null || client.field_1687 != null && client.field_1687.method_27983().equals(player.method_51469().method_27983())) return;
        client.field_1687 = new class_638(player.method_51469().method_27983());
        client.field_1724 = new class_746(client.field_1687, host, client.field_1724 == null ? new class_634(host.id()) : client.field_1724.field_3944);
        client.field_1761 = new class_636(client.field_1724.field_3944);
    }

    /** The client learns where the player is, what he holds, the entities around him and which container he has open. */
    private void mirror() {
        if (player == null) return;
        mirrorWorld();
        track();
        var self = client.field_1724;
        self.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        self.method_36456(player.method_36454());
        self.method_36457(player.method_36455());
        self.method_6033(player.method_6032());
        for (int i = 0; i < player.method_31548().method_5439(); i++) self.method_31548().method_5447(i, player.method_31548().method_5438(i));
        self.method_31548().method_61496(player.method_31548().method_67532());
        // Only a container of class_1707 gets a screen, and only a class_465 screen is closed when
        // the menu goes away, where the game opens and closes a screen for each menu the server
        // sends.
        class_1703 open = player.field_7512 == player.field_7498 ? null : player.field_7512;
        if (open == shownContainer) return;
        shownContainer = open;
        if (open instanceof class_1707 container) client.method_1507(new class_476(container, self.method_31548(), open.title));
        else if (client.field_1755 instanceof class_465<?>) client.method_1507(null);
    }

    /** The entity tracker: each entity of the player's world within its type's tracking range is copied to the client world. */
    private void track() {
        Set<UUID> tracked = new HashSet<>();
        for (class_1297 entity : player.method_51469().method_27909()) {
            // The range is not capped by the view distance here, as the game's entity tracker caps
            // it, so an entity type with a long range is copied from farther away.
            double range = entity.method_5864().method_18387() * 16.0, dx = entity.method_23317() - player.method_23317(), dz = entity.method_23321() - player.method_23321();
            if (entity == player || entity.method_31481() || dx * dx + dz * dz > range * range) continue;
            client.field_1687.track(entity);
            tracked.add(entity.method_5667());
        }
        client.field_1687.untrack(tracked);
    }

    @Override
    public boolean test(String line) {
        out.println("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            if (!input(line.trim(), words)) {
                quit();
                return false;
            }
            joinTick();
            // Time moves only on tick lines: between them the server and the client run just their
            // queued tasks, where the game ticks twenty times a second by itself.
            if (server != null) server.runTasks();
            mirror();
            client.runTasks();
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        if (!client.isRunning()) {
            quit();
            return false;
        }
        print();
        return true;
    }

    /** Does what the line says; false for quit. */
    private boolean input(String line, String[] words) {
        var self = client.field_1724;
        switch (words[0]) {
            case "quit" -> { return false; }
            case "set" -> System.setProperty(words[1], words[2]);
            // Tab in the chat after the words typed so far and a space: what the server suggests next
            case "suggest" -> out.println("suggestions: " + server.method_3734().method_9235()
                    .getCompletionSuggestions(line.substring(line.indexOf('/') + 1) + " ", new class_2168(player)).join().getList());
            case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick(); }
            case "key" -> {
                String name = words[1].toUpperCase(Locale.ROOT);
                int key = KEYS.getOrDefault(name, (int) name.charAt(0));
                client.keyPressed(key);
                tapped.add(key);
            }
            case "button" -> {
                String label = line.substring(line.indexOf(' ') + 1);
                class_332 frame = client.render();
                int index = frame.text().indexOf(label);
                if (index < 0) out.println("no button " + label);
                else {
                    Vector2f at = frame.positions().get(index);
                    client.click(at.x + 1, at.y + 1, 0);
                }
            }
            default -> {
                if (self == null) out.println("not in a world");
                else if (line.startsWith("/")) self.field_3944.method_45730(line.substring(1));
                else player(words, self);
            }
        }
        return true;
    }

    /** Lines the player's client sends his server. */
    private void player(String[] words, class_746 self) {
        double[] n = Arrays.stream(words).skip(1).filter(w -> w.matches("-?[0-9.]+")).mapToDouble(Double::parseDouble).toArray();
        switch (words[0]) {
            case "click" -> client.field_1761.method_2906(player.field_7512.field_7763, (int) n[0], 0, class_1713.field_7790, self);
            case "use" -> self.field_3944.toServer(class_3244::onUseItem);
            case "release" -> self.field_3944.toServer(class_3244::onReleaseItem);
            case "useblock" -> self.field_3944.toServer(h -> h.onUseBlock(new class_3965(new class_243(n[0] + .5, n[1] + .5, n[2] + .5),
                    class_2350.field_11036, new class_2338((int) n[0], (int) n[1], (int) n[2]), false)));
            case "slot" -> self.field_3944.toServer(h -> h.onSelectSlot((int) n[0]));
            case "move" -> self.walk(n[0], n[1], n[2]);
            case "look" -> self.field_3944.toServer(h -> h.onLook((float) n[0], (float) n[1]));
            case "tp" -> {
                var world = words.length > 4 ? server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(words[1]))) : player.method_51469();
                player.method_48105(world, n[0], n[1], n[2], Set.of(), player.method_36454(), player.method_36455(), true);
            }
            default -> out.println("? /command | tick N | click SLOT | use | release | useblock X Y Z | slot N | move X Y Z"
                    + " | tp [WORLD] X Y Z | look YAW PITCH | key G|TAB|ESC|... | button LABEL | set PROPERTY VALUE | quit");
        }
    }

    /** One game tick: the server's, then the client's; a tapped key is let go after it. */
    private void tick() {
        if (server != null) server.tick();
        mirror();
        client.tick();
        for (int key : tapped) client.keyReleased(key);
        tapped.clear();
    }

    private void quit() {
        if (server != null) server.stop();
        if (client.field_1687 != null) client.disconnect();
        client.runTasks();
        client.method_1592();
        player = null;
        print();
    }

    /** What the player sees: new messages, then whatever changed of his state, container, screen, HUD and boss bar. */
    private void print() {
        if (player != null) {
            for (class_2561 message : player.chatMessages) out.println("chat: " + message.getString());
            for (class_2561 message : player.actionBarMessages) out.println("actionbar: " + message.getString());
            player.chatMessages.clear();
            player.actionBarMessages.clear();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < player.method_31548().method_5439(); i++)
                if (!player.method_31548().method_5438(i).method_7960()) items.add(i + " " + item(player.method_31548().method_5438(i)));
            show("player", String.format(Locale.ROOT, "%s %.2f %.2f %.2f, health %.2f, %s, slot %d, items %s", player.method_51469().method_27983().method_29177(),
                    player.method_23317(), player.method_23318(), player.method_23321(), player.method_6032(), player.field_13974.method_14257().method_8381().toUpperCase(Locale.ROOT),
                    player.method_31548().method_67532(), items));
            List<String> slots = new ArrayList<>();
            for (int i = 0; shownContainer != null && i < shownContainer.slotCount() - 36; i++)
                if (!shownContainer.method_7611(i).method_7677().method_7960()) slots.add(i + " " + item(shownContainer.method_7611(i).method_7677()));
            show("container", shownContainer == null ? "none" : shownContainer.title.getString() + " " + slots);
            show("geometry", "server " + id(ExactGeometry.get(player.method_51469())) + ", client " + id(ExactGeometry.get(client.field_1687))
                    + ", maps prepared on the client " + OriginalMapRenderer.preparedCount());
            show("moved", moved(ExactGeometry.get(client.field_1687)));
        }
        if (!chunks.isEmpty()) out.println("chunks: " + String.join(" ", chunks));
        chunks.clear();
        class_332 frame = client.render();
        show("screen", client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName() + " " + frame.text());
        DoomHudPayload hud = DoomHud.state();
        List<Integer> arms = new ArrayList<>(), keys = new ArrayList<>();
        for (int i = 1; i < 7; i++) if ((hud.weaponMask() & 1 << i) != 0) arms.add(i + 1);
        for (int i = 0; i < 6; i++) if ((hud.keyMask() & 1 << i) != 0) keys.add(i);
        String combat = hud.heat() + hud.momentum() + hud.fever() + hud.souls() + hud.execution() == 0 ? ""
                : String.format(Locale.ROOT, " heat %d momentum %d fever %d souls %d execution %d", hud.heat(), hud.momentum(), hud.fever(), hud.souls(), hud.execution());
        show("hud", !DoomHud.active() ? "inactive" : hud.map() + " health " + hud.health() + "% armor " + hud.armor() + "% ammo " + hud.readyAmmo()
                + " arms " + arms + " keys " + keys + " " + Arrays.toString(hud.ammo()) + " of " + Arrays.toString(hud.capacity()) + " kills "
                + hud.kills() + "/" + hud.totalEnemies() + " next augment " + hud.remaining() + " secrets " + hud.secrets() + " augments " + hud.augments()
                + combat + " | " + hud.runInfo().getString() + (DoomHud.automap ? " | automap" : "")
                + (DoomHud.acquisitionActive() ? " | acquired " + DoomHud.renderedAugmentId() : ""));
        show("drawn", drawn(frame));
        show("bossbar", bossBar);
    }

    /**
     * What the frame drew: its pictures (a row of digits read as one number), the automap's lines, each thing the
     * entities, the player and the hand drew (texture, vertices and their height; repeats counted), the map's vertices.
     */
    private String drawn(class_332 frame) {
        List<String> parts = new ArrayList<>(), pictures = new ArrayList<>();
        class_332.Picture last = null;
        for (class_332.Picture picture : frame.pictures()) {
            String name = picture.item() != null ? "item " + picture.item().method_7909() : name(picture.texture().toString());
            Matcher digit = DIGIT.matcher(name);
            String previous = pictures.isEmpty() ? "" : pictures.getLast();
            if (digit.matches() && previous.startsWith(digit.group(1) + " ") && last.at().y == picture.at().y && picture.at().x < last.at().x)
                pictures.set(pictures.size() - 1, digit.group(1) + " " + digit.group(2) + previous.substring(digit.group(1).length() + 1));
            else pictures.add(digit.matches() ? digit.group(1) + " " + digit.group(2) : name);
            last = picture;
        }
        if (!pictures.isEmpty()) parts.add(String.join(" ", pictures));
        int lines = 0;
        int[] before = null;
        for (int[] fill : frame.fills()) {
            boolean dot = fill[2] - fill[0] == 1 && fill[3] - fill[1] == 1;
            // a line's dots follow one another, each next to the one before
            if (dot && (before == null || before[4] != fill[4] || Math.abs(fill[0] - before[0]) > 1 || Math.abs(fill[1] - before[1]) > 1
                    || fill[0] == before[0] && fill[1] == before[1])) lines++;
            before = dot ? fill : null;
        }
        if (DoomHud.automap && lines > 0) parts.add("automap " + lines + " lines");
        int map = 0;
        Map<String, Integer> things = new LinkedHashMap<>();
        for (class_310.Drawn drawn : client.drawn) {
            if (drawn.part.equals("map")) map += drawn.vertices;
            else things.merge(drawn.part + " " + name(drawn.what) + (drawn.vertices == 0 ? ""
                    : String.format(Locale.ROOT, " %d vertices %.2f high", drawn.vertices, drawn.height())), 1, Integer::sum);
        }
        things.forEach((thing, times) -> parts.add((times > 1 ? times + "x " : "") + thing));
        if (map > 0) parts.add("map " + map + " vertices");
        return parts.isEmpty() ? "nothing" : String.join(" | ", parts);
    }

    /** A texture by its file's name, the WAD's pictures by their lump names; anything else (an item, a block) as it is. */
    private static String name(String texture) {
        if (!texture.contains("/")) return texture;
        String name = texture.substring(Math.max(texture.lastIndexOf('/'), texture.lastIndexOf(':')) + 1);
        return texture.contains(":original_") ? name.toUpperCase(Locale.ROOT) : name;
    }

    private static String item(class_1799 stack) { return stack.method_7964().getString() + (stack.method_7947() > 1 ? " x" + stack.method_7947() : ""); }

    private static String id(ExactMap map) { return map == null ? "none" : map.id; }

    /** The sectors of the map the client draws that stand away from their heights in the WAD: doors, lifts, floors. */
    private static String moved(ExactMap map) {
        List<String> moved = new ArrayList<>();
        for (int i = 0; map != null && i < map.floors.length; i++)
            if (map.floors[i] != 64 + map.sectors.get(i).floor() / 32.0 || map.ceilings[i] != 64 + map.sectors.get(i).ceiling() / 32.0)
                moved.add(String.format(Locale.ROOT, "sector %d floor %.2f ceiling %.2f", i, map.floors[i], map.ceilings[i]));
        return moved.isEmpty() ? "none" : String.join(", ", moved);
    }

    private void show(String what, String line) {
        if (!line.equals(shown.put(what, line))) out.println(what + ": " + line);
    }
}
