/*
 * Chooses and validates the folder for the dedicated world: a saves subfolder named
 * netherbreach-<uuid>, holding a marker file whose text is that uuid, plus a pointer file naming
 * the folder. plan() either reuses the folder the pointer names, after checking ownership and
 * level.dat, or picks a fresh name with create set. prepare() then creates that folder and its
 * marker and writes the pointer. owned() is the shared ownership test, and links at the pointer,
 * folder and marker are refused.
 */
package dev.ralnerex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DoomStartup {
	public static final String MARKER = "ralnerex-owned-v1";
	/**
	 * Hex digits must be lowercase; UUID.toString() yields lowercase, so names from fresh() match.
	 */
	public static final Pattern LEAF = Pattern.compile("netherbreach-([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})");
	private static final LinkOption NF = LinkOption.NOFOLLOW_LINKS;
	public static volatile String status = "idle";
	public static volatile String worldName = "";
	public static volatile String error = "";

	private DoomStartup() {}

	public static boolean enabled() {
		if (!Boolean.parseBoolean(System.getProperty("ralnerex.dedicated", "false"))) return false;
		// Requires ralnerex.dedicated=true, plus either autoLobby (default true) or
		// startupTest.
		return Boolean.parseBoolean(System.getProperty("ralnerex.autoLobby", "true")) || Boolean.getBoolean("ralnerex.startupTest");
	}

	/**
	 * create is true when leaf is a newly chosen name that prepare() still has to build.
	 */
	public record Plan(String leaf, boolean create) {}

	/**
	 * Any exception yields false. The marker must be a regular file of at most 128 bytes whose
	 * trimmed text equals the uuid in the folder name, so a trailing newline is accepted.
	 */
	public static boolean owned(Path root) {
		try {
			if (root == null) return false;
			Path dir = root.toAbsolutePath().normalize();
			Path name = dir.getFileName();
			if (name == null) return false;
			Matcher m = LEAF.matcher(name.toString());
			if (!m.matches() || Files.isSymbolicLink(dir) || !Files.isDirectory(dir, NF)) return false;
			Path marker = dir.resolve(MARKER);
			if (!Files.isRegularFile(marker, NF) || Files.size(marker) > 128) return false;
			return Files.readString(marker).trim().equals(m.group(1));
		} catch (Exception e) { return false; }
	}

	public static Plan plan(Path saves, Path pointer) throws IOException {
		Path savesRoot = checkedSaves(saves);
		if (Files.isSymbolicLink(pointer)) throw new IOException("World pointer is a symlink");
		if (!Files.exists(pointer, NF)) return new Plan(fresh(savesRoot), true);
		if (!Files.isRegularFile(pointer, NF) || Files.size(pointer) > 128) throw new IOException("World pointer is not a small regular file");
		String leaf = Files.readString(pointer).trim();
		if (!LEAF.matcher(leaf).matches()) throw new IOException("Malformed world pointer");
		Path dir = savesRoot.resolve(leaf);
		// Compared with the real saves path from checkedSaves(), so the world folder must be a
		// direct child of it.
		if (!dir.normalize().getParent().equals(savesRoot)) throw new IOException("World pointer escapes saves directory");
		if (!owned(dir)) throw new IOException("Owned world missing or ownership marker invalid: " + leaf);
		if (!Files.isRegularFile(dir.resolve("level.dat"), NF)) throw new IOException("Owned world incomplete (no level.dat): " + leaf);
		return new Plan(leaf, false);
	}

	/**
	 * The folder and marker are written before the pointer, so the pointer never names a folder
	 * without its marker. createDirectory and CREATE_NEW fail if either one already exists. The
	 * pointer goes through a .tmp sibling and an atomic move, so a reader sees either the old
	 * pointer or the new one whole.
	 */
	public static void prepare(Path saves, Path pointer, String leaf) throws IOException {
		Matcher m = LEAF.matcher(leaf);
		if (!m.matches()) throw new IOException("Bad leaf");
		Path dir = checkedSaves(saves).resolve(leaf);
		Files.createDirectory(dir);
		Files.writeString(dir.resolve(MARKER), m.group(1), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
		Files.createDirectories(pointer.getParent());
		Path tmp = pointer.resolveSibling(pointer.getFileName() + ".tmp");
		Files.deleteIfExists(tmp);
		Files.writeString(tmp, leaf, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
		Files.move(tmp, pointer, StandardCopyOption.ATOMIC_MOVE);
	}

	static Path checkedSaves(Path saves) throws IOException {
		Files.createDirectories(saves);
		// toRealPath resolves links in the saves path itself; plan() relies on this real path for
		// its parent check.
		Path real = saves.toRealPath();
		if (!Files.isDirectory(real)) throw new IOException("Saves root is not a directory");
		return real;
	}
	static String fresh(Path savesRoot) throws IOException {
		// Up to 16 random names are tried, skipping any name already taken by a file or folder.
		for (int i = 0; i < 16; i++) {
			String candidate = "netherbreach-" + UUID.randomUUID();
			if (!Files.exists(savesRoot.resolve(candidate), NF)) return candidate;
		}
		throw new IOException("Could not choose a free world folder");
	}
}
