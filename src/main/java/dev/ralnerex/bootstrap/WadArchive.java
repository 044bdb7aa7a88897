/*
 * Parses an in-memory WAD image by checking the 12-byte header, walking the 16-byte directory
 * entries, and copying each lump into an immutable list and a name-keyed lookup. The header holds
 * a magic tag, then a little-endian lump count and directory offset. Every offset and size is
 * checked against the buffer, and total copied bytes are capped, so malformed input throws
 * IllegalArgumentException from the constructor. The SHA-256 hex digest of the whole input is
 * computed once, at construction.
 */
package dev.ralnerex.bootstrap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Bounded IWAD/PWAD header and directory reader. */
public final class WadArchive {
  /**
   * Inputs above this size, or under the 12-byte header size, are rejected before any field is
   * read.
   */
  public static final int MAX_WAD_BYTES = 128 * 1024 * 1024;
  public record Lump(String name, byte[] data) {}
  private final List<Lump> lumps;
  /**
   * Names are keyed after upper-casing, so when two lumps share a name the later directory entry
   * replaces the earlier one.
   */
  private final Map<String, byte[]> byName;
  private final String sha256;
  public WadArchive(byte[] data) {
    if (data == null || data.length < 12 || data.length > MAX_WAD_BYTES) throw new IllegalArgumentException("Invalid WAD size");
    String magic = new String(data, 0, 4, StandardCharsets.US_ASCII);
    if (!magic.equals("IWAD") && !magic.equals("PWAD")) throw new IllegalArgumentException("Expected IWAD or PWAD");
    ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    int count = in.getInt(4), directory = in.getInt(8);
    // Directory entries are 16 bytes each (offset, size, 8-byte name), and the math is done in
    // long to avoid overflow; for example, directory 100 with count 10 needs at least 260 bytes.
    if (count < 0 || count > 100_000 || directory < 12 || (long)directory + count*16L > data.length) throw new IllegalArgumentException("Invalid WAD directory");
    List<Lump> parsed = new ArrayList<>(count); Map<String, byte[]> names = new LinkedHashMap<>();
    long expandedBytes = 0L;
    for (int i = 0; i < count; i++) {
      // This int math cannot overflow, because directory + count*16 was already bounded by
      // data.length.
      int entry = directory + i * 16; int offset = in.getInt(entry), size = in.getInt(entry + 4);
      if (offset < 0 || size < 0 || (long)offset + size > data.length) throw new IllegalArgumentException("Lump "+i+" points outside the WAD");
      expandedBytes += size;
      // Sizes are summed even when lumps point at the same bytes, because each lump gets its own
      // copy; this caps the total copied at 512 MiB.
      if (expandedBytes > 512L * 1024 * 1024) throw new IllegalArgumentException("Overlapping WAD lumps exceed the decode limit");
      String name = name(data, entry + 8, 8); byte[] contents = Arrays.copyOfRange(data, offset, offset + size);
      parsed.add(new Lump(name, contents)); names.put(name, contents);
    }
    lumps = List.copyOf(parsed); byName = Map.copyOf(names); sha256 = digest(data);
  }
  public List<Lump> lumps() { return lumps; }
  /**
   * The lookup key is upper-cased to match the names produced by name(); a null name throws.
   */
  public byte[] get(String name) { return byName.get(name.toUpperCase(Locale.ROOT)); }
  public String sha256() { return sha256; }
  public static String name(byte[] data, int offset, int length) {
    if (offset < 0 || length < 0 || (long)offset + length > data.length) throw new IllegalArgumentException("Truncated WAD name");
    // Reading stops at the first zero byte or after length bytes, and any byte with the high bit
    // set throws; for example, "e1m1" padded with zeros gives "E1M1".
    int end = offset; while (end < offset + length && data[end] != 0) { if ((data[end] & 0x80) != 0) throw new IllegalArgumentException("Non-ASCII WAD name"); end++; }
    return new String(data, offset, end - offset, StandardCharsets.US_ASCII).toUpperCase(Locale.ROOT);
  }
  /**
   * SHA-256 is a required algorithm on every Java platform, so the checked exception is turned
   * into an AssertionError.
   */
  public static String digest(byte[] data) { try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)); } catch (NoSuchAlgorithmException impossible) { throw new AssertionError(impossible); } }
}
