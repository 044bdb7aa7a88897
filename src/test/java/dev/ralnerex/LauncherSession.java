package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

/** A game started through the launcher as a user starts it, on a game folder with a WAD of E1M1 and E1M2. */
final class LauncherSession implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8), stdout = System.out;
    private final Predicate<String> game;

    /** autoLobby false: the WAD must have been imported by an earlier session (see imported). */
    LauncherSession(Path dir, boolean autoLobby) throws Exception { this(dir, autoLobby, wad(dir)); }

    /** wad: the WAD setting, or null for none. */
    LauncherSession(Path dir, boolean autoLobby, String wad) throws Exception {
        if (wad != null) System.setProperty("ralnerex.wad", wad);
        System.setProperty("ralnerex.autoLobby", String.valueOf(autoLobby));
        System.setOut(out); // the mod's log, which answers some commands, goes to standard output
        game = Launcher.start(dir.resolve("game"), out);
        // a saved world's custom dimensions bring the game's experimental-settings warning first: the player proceeds
        if (printed.toString(StandardCharsets.UTF_8).contains("screen: ExperimentalPrompt")) game.test("button Proceed");
    }

    /** The test WAD's URL. */
    static String wad(Path dir) throws Exception { return Files.write(dir.resolve("test.wad"), TestWad.withMap("E1M1", "E1M2").bytes()).toUri().toString(); }

    /** The first start: the host joins, the WAD is imported and he is taken to the lobby; then he quits. */
    static void imported(Path dir) throws Exception {
        try (LauncherSession first = new LauncherSession(dir, true)) {
            first.until("hud: E1M1");
        }
    }

    /** Types a line; returns what was printed since the line before. */
    String type(String line) {
        game.test(line);
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }

    /** Ticks until the output shows the text (the import and the map warmup run on threads of their own). */
    String until(String text) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        for (long end = System.nanoTime() + 20_000_000_000L; !seen.toString().contains(text) && System.nanoTime() < end; Thread.sleep(2))
            seen.append(type("tick 1"));
        assertTrue(seen.toString().contains(text), seen + "\nnever showed " + text);
        return seen.toString();
    }

    @Override
    public void close() {
        game.test("quit");
        System.setOut(stdout);
        System.clearProperty("ralnerex.wad");
        System.clearProperty("ralnerex.autoLobby");
    }
}
