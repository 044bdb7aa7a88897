package dev.ralnerex.bootstrap;

import dev.ralnerex.ExactMap;
import dev.ralnerex.MapBlueprint;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the DOOM data once, on its own thread: reads the WAD at the URL in the ralnerex.wad
 * setting (file: or http:) and imports its UI and effect pictures, textures and maps.
 */
public final class DoomDataBootstrap {
    public enum State { IDLE, DOWNLOADING, IMPORTING, READY, FAILED }
    private static final Logger LOGGER = LoggerFactory.getLogger("ralnerex");
    /**
     * Written by the server and import threads, read by the client thread.
     */
    private static volatile State state = State.IDLE;

    private DoomDataBootstrap() {}

    public static State state() { return state; }
    public static boolean ready() { return state == State.READY; }
    public static void failEntry() { state = State.FAILED; }

    /**
     * Starts the preparation the first time only. Data imported before is used as it is.
     */
    public static synchronized void ensure() {
        if (state != State.IDLE) return;
        if (!MapBlueprint.available().isEmpty() && Files.isRegularFile(ExactMap.directory().resolve("ui/manifest.json"))) state = State.READY;
        else start();
    }

    /**
     * After a failure, reads and imports the WAD again.
     */
    public static synchronized void retry() { if (state == State.FAILED) start(); }

    private static void start() {
        state = State.DOWNLOADING;
        Thread worker = new Thread(DoomDataBootstrap::prepare, "DOOM data import");
        worker.setDaemon(true);
        worker.start();
    }

    private static void prepare() {
        try {
            String url = System.getProperty("ralnerex.wad");
            if (url == null || url.isBlank()) throw new IOException("No WAD set; start the game with -Dralnerex.wad=<url>");
            URLConnection connection = URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            byte[] bytes;
            // One byte past the limit is read, so WadArchive rejects an oversized WAD.
            try (InputStream in = connection.getInputStream()) { bytes = in.readNBytes(WadArchive.MAX_WAD_BYTES + 1); }
            state = State.IMPORTING;
            WadArchive wad = new WadArchive(bytes);
            Map<String, Map<String, byte[]>> maps = WadMapImporter.maps(wad);
            // Checked before anything is written, so data imported earlier stays whole.
            if (maps.isEmpty()) throw new IOException("The WAD holds no E#M# maps");
            WadAssetImporter assets = new WadAssetImporter(wad, ExactMap.directory());
            assets.importUiAndEffects();
            WadMapImporter.write(wad, maps, assets, ExactMap.directory(), MapBlueprint.directory());
            LOGGER.info("Imported {} maps and {} textures", maps.size(), assets.textureCount());
            state = State.READY;
        } catch (Throwable error) {
            // Any failure ends FAILED, running out of memory on a huge WAD included.
            LOGGER.error("DOOM data import failed", error);
            state = State.FAILED;
        }
    }
}
