/*
 * Saves a per-player JSON snapshot of position, game mode, vitals, abilities and every inventory
 * slot under the world save directory, and later applies it back. capture refuses to overwrite an
 * existing snapshot and restore deletes it only after everything succeeds, so exists, capture and
 * restore form a one-shot cycle per player. Items go through class_1799.field_49266 with
 * registry-aware JSON ops in both directions. restore decodes all items and resolves the dimension
 * before touching the player, so an undecodable item or unknown dimension leaves the player
 * unchanged and the file in place.
 */
package dev.ralnerex;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.ralnerex.mixin.PlayerSaveInvoker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_6903;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Atomically persists one entry snapshot until the player returns to the exact original location. */
public final class PlayerBackup {
	/**
	 * The path is <save dir>/ralnerex/backups/<method_5667 value>.json, so a player has at most
	 * one backup, and capture, restore and exists all use this single location.
	 */
	private static Path file(MinecraftServer server, class_3222 player) {
		return server.method_27050(class_5218.field_24188).resolve("ralnerex/backups/" + player.method_5667() + ".json");
	}

	/**
	 * Only checks that the file is present, not that it parses.
	 */
	public static boolean exists(MinecraftServer server, class_3222 player) { return Files.exists(file(server, player)); }

	public static void capture(MinecraftServer server, class_3222 player) throws IOException {
		// Refusing to overwrite keeps the first snapshot: a second capture would otherwise replace
		// the pre-entry state with whatever state the player has now.
		Path path = file(server, player); if(Files.exists(path)) throw new IOException("An entry backup already exists; use /doom leave");
		// The mode is stored by enum name so restore can rebuild it with class_1934.valueOf.
		JsonObject out = new JsonObject(); out.addProperty("world", player.method_51469().method_27983().method_29177().toString()); out.addProperty("x", player.method_23317()); out.addProperty("y", player.method_23318()); out.addProperty("z", player.method_23321()); out.addProperty("yaw", player.method_36454()); out.addProperty("pitch", player.method_36455()); out.addProperty("mode", player.field_13974.method_14257().name()); out.addProperty("health", player.method_6032()); out.addProperty("absorption", player.method_6067()); out.addProperty("food", player.method_7344().method_7586()); out.addProperty("saturation", player.method_7344().method_7589()); out.addProperty("fire", player.method_20802()); out.addProperty("selectedSlot", player.method_31548().method_67532());
		out.addProperty("invulnerable", player.method_31549().field_7480); out.addProperty("allowFlying", player.method_31549().field_7478); out.addProperty("flying", player.method_31549().field_7479); out.addProperty("allowModifyWorld", player.method_31549().field_7476); out.addProperty("creativeMode", player.method_31549().field_7477); out.addProperty("flySpeed", player.method_31549().method_7252()); out.addProperty("walkSpeed", player.method_31549().method_7253());
		// The ops carry the server's registry access, which the item codec needs for registry
		// references.
		JsonArray inv = new JsonArray(); class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
		// Empty slots are encoded too, so array index i maps back to inventory slot i on restore.
		for(int i=0;i<player.method_31548().method_5439();i++) inv.add(class_1799.field_49266.encodeStart(ops, player.method_31548().method_5438(i)).getOrThrow());
		// Writing a .tmp sibling and then using ATOMIC_MOVE means an interrupted write never
		// leaves a truncated backup at the real path; if the filesystem cannot move atomically,
		// Files.move throws and the .tmp file stays behind.
		out.add("inventory", inv); Files.createDirectories(path.getParent()); Path tmp = path.resolveSibling(path.getFileName()+".tmp");
		Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(out)); Files.move(tmp, path, StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * Order matters: decode, resolve the dimension, strip run modifiers, replace inventory, vitals
	 * and abilities, teleport, save player data, and only then delete the file.
	 */
	public static void restore(MinecraftServer server, class_3222 player) throws IOException {
		// No file means nothing to restore, so it returns without changing the player.
		Path path = file(server, player); if(!Files.exists(path)) return;
		JsonObject in = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
		class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE); JsonArray inv = in.getAsJsonArray("inventory");
		// Each getOrThrow throws on a bad entry before any player state changes.
		class_1799[] decoded = new class_1799[inv.size()]; for(int i=0;i<decoded.length;i++) decoded[i]=class_1799.field_49266.parse(ops, inv.get(i)).getOrThrow();
		class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(in.get("world").getAsString())); class_3218 world = server.method_3847(key); if(world == null) throw new IOException("Original dimension is unavailable; backup retained");
		DoomRun.removeRunModifiers(player);
		// The inventory is cleared first so slots past the stored array's length end up empty
		// instead of keeping run items.
		player.method_7346(); player.method_31548().method_5448();
		for(int i=0;i<decoded.length;i++) player.method_31548().method_5447(i, decoded[i]);
		// selectedSlot is optional, so files lacking it still restore; health is capped at
		// method_6063's value, e.g. a stored 20 against a cap of 16 restores 16.
		if(in.has("selectedSlot")) player.method_31548().method_61496(in.get("selectedSlot").getAsInt()); player.method_7336(class_1934.valueOf(in.get("mode").getAsString())); player.method_6033(Math.min(in.get("health").getAsFloat(), player.method_6063())); player.method_6073(in.get("absorption").getAsFloat()); player.method_7344().method_7580(in.get("food").getAsInt()); player.method_7344().method_7581(in.get("saturation").getAsFloat()); player.method_20803(in.get("fire").getAsInt());
		// method_7355 is called once, after every ability field has been set.
		var abilities=player.method_31549(); abilities.field_7480=in.get("invulnerable").getAsBoolean(); abilities.field_7478=in.get("allowFlying").getAsBoolean(); abilities.field_7479=in.get("flying").getAsBoolean(); abilities.field_7476=in.get("allowModifyWorld").getAsBoolean(); abilities.field_7477=in.get("creativeMode").getAsBoolean(); abilities.method_7248(in.get("flySpeed").getAsFloat()); abilities.method_7250(in.get("walkSpeed").getAsFloat()); player.method_7355();
		// On a failed teleport it throws before deleting, so the file survives and a later restore
		// can try again; velocity is zeroed with class_243.field_1353 after it succeeds.
		if(!player.method_48105(world, in.get("x").getAsDouble(), in.get("y").getAsDouble(), in.get("z").getAsDouble(), Set.of(), in.get("yaw").getAsFloat(), in.get("pitch").getAsFloat(), true)) throw new IOException("Return teleport failed; entry backup retained"); player.method_18799(class_243.field_1353); player.method_31548().method_5431(); player.field_7512.method_7623();
		((PlayerSaveInvoker) server.method_3760()).ralnerex$savePlayerData(player);
		// Deleting last means any earlier exception keeps the backup, and the player data save has
		// already run when the file disappears.
		Files.delete(path);
	}
}
