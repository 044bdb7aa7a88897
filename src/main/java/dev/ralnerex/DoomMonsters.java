/*
 * Defines the ten monster kinds with their fixed stats and, in register(), completes each kind
 * from its bundled JSON model before registering a game type for it. Model data sets deathTicks
 * and muzzle offsets on the enum constants. It also checks each attack clip's length against the
 * kind's DOOM timing and stops startup on a mismatch. Two static maps then give lookups in both
 * directions, and forThing finds a type by doomType. Every lookup returns null until register()
 * has run.
 */
package dev.ralnerex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DoomMonsters {
	public enum Kind {
		ZOMBIEMAN("zombieman", 3004, 4, 1.25F, 1.75F, false, 70),
		SHOTGUN_GUY("shotgun_guy", 9, 6, 1.25F, 1.75F, false, 85),
		IMP("imp", 3001, 12, 1.25F, 1.75F, false, 65),
		PINKY("pinky", 3002, 30, 1.875F, 1.75F, false, 25),
		SPECTRE("spectre", 58, 30, 1.875F, 1.75F, false, 25),
		LOST_SOUL("lost_soul", 3006, 20, 1.0F, 1.25F, true, 45),
		CACODEMON("cacodemon", 3005, 80, 1.9375F, 1.75F, true, 75),
		BARON("baron", 3003, 200, 1.5F, 2.0F, false, 65),
		CYBERDEMON("cyberdemon", 16, 800, 2.5F, 3.4375F, false, 50),
		SPIDER_MASTERMIND("spider_mastermind", 7, 600, 8.0F, 3.125F, false, 12);

		/**
		 * The fields after the constructor arguments are mutable state shared through the enum
		 * constants. register() overwrites meleeTicks and deathTicks and appends to muzzles, so
		 * each further call adds the same muzzles again.
		 */
		public final String id; public final int doomType; public final int health; public final int cooldown;
		public final float width; public final float height; public final boolean flying;
		public final DoomAttackTiming timing;
		public int attackTicks = 16; public int meleeTicks; public int deathTicks = 20;
		public final List<Muzzle> muzzles = new ArrayList<>();
		/**
		 * Attack timing is looked up from DoomAttackTiming by id, and attackTicks is taken from it
		 * rather than kept at 16.
		 */
		Kind(String id,int type,int hp,float w,float h,boolean flying,int cooldown){this.id=id;doomType=type;health=hp;width=w;height=h;this.flying=flying;this.cooldown=cooldown;timing=DoomAttackTiming.forId(id);attackTicks=timing.minecraftTicks();meleeTicks=hasMelee()?attackTicks:0;}
		public boolean meleeOnly(){return this==PINKY||this==SPECTRE;} public boolean crossbow(){return this==ZOMBIEMAN||this==SHOTGUN_GUY;} public boolean hasMelee(){return meleeOnly()||this==IMP||this==CACODEMON||this==BARON;}
	}
	/**
	 * The offset is in blocks, measured from the model's lowest point after scaling; phase is
	 * copied from the JSON as is.
	 */
	public record Muzzle(float phase, class_243 offset) {}

	private static final Map<Kind, class_1299<DoomMonsterEntity>> TYPES = new EnumMap<>(Kind.class);
	/**
	 * Identity lookup: a type is found only by the exact object that register() stored.
	 */
	private static final Map<class_1299<?>, Kind> KINDS = new IdentityHashMap<>();

	public static void register() {
		for (Kind kind : Kind.values()) {
			// While an enum constructor runs, the constants compared in hasMelee() are not yet
			// assigned, so melee kinds only get meleeTicks equal to attackTicks here.
			kind.meleeTicks = kind.hasMelee() ? kind.attackTicks : 0;
			try (InputStream in = DoomMonsters.class.getResourceAsStream("/assets/ralnerex/monsters/" + kind.id + ".json")) {
				if (in == null) throw new IllegalStateException("Missing monster model: " + kind.id);
				JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				for (JsonElement clipElement : json.getAsJsonArray("animations")) {
					JsonObject clip = clipElement.getAsJsonObject();
					String name = clip.get("name").getAsString();
					// Clip length is in seconds and DOOM tics run at 35 per second. A timing of 14
					// tics needs a 0.4 s clip, within 0.0001 s, or registration stops.
					if (name.endsWith(".attack") && Math.abs(clip.get("length").getAsFloat() - kind.timing.lengthTics() / 35F) > 0.0001) throw new IllegalStateException("Attack clip differs from DOOM state timing: " + kind.id);
					// Death clip seconds become ticks at 20 per second, rounded up, with 20 as a
					// floor: 2.0 s gives 40 and 0.5 s gives 20.
					if (name.endsWith(".death")) kind.deathTicks = Math.max(20, (int)Math.ceil(clip.get("length").getAsFloat() * 20F));
				}
				if (json.has("attack_muzzles")) {
					JsonArray bounds = json.getAsJsonArray("bounds");
					double min = bounds.get(0).getAsJsonArray().get(1).getAsDouble();
					// Scale maps the model's vertical extent onto kind.height. With bounds y from
					// -0.5 to 1.25 and height 1.75 the scale is 1.0, so a muzzle at model y 1.0
					// ends up 1.5 above the base.
					double scale = kind.height / (bounds.get(1).getAsJsonArray().get(1).getAsDouble() - min);
					for (JsonElement element : json.getAsJsonArray("attack_muzzles")) {
						JsonObject muzzle = element.getAsJsonObject(); JsonArray p = muzzle.getAsJsonArray("model_position");
						kind.muzzles.add(new Muzzle(muzzle.get("phase").getAsFloat(), new class_243(p.get(0).getAsDouble(), p.get(1).getAsDouble() - min, p.get(2).getAsDouble()).method_1021(scale)));
					}
				}
			} catch (IOException e) { throw new UncheckedIOException(e); }
			class_2960 id = class_2960.method_60655("ralnerex", kind.id);
			class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, id);
			// Registered as ralnerex:<id>, with the kind's width and height and 0.8 of the height
			// passed to the builder.
			class_1299<DoomMonsterEntity> type = class_2378.method_39197(class_7923.field_41177, key, class_1299.class_1300.method_5903(DoomMonsterEntity::new, class_1311.field_6302).method_17687(kind.width, kind.height).method_55687(kind.height * 0.8F).method_19947().method_63006().method_27299(12).method_27300(2).method_5905(key));
			TYPES.put(kind, type); KINDS.put(type, kind);
			FabricDefaultAttributeRegistry.register(type, DoomMonsterEntity.attributes(kind));
		}
	}
	public static Kind kind(class_1299<?> type){return KINDS.get(type);} public static class_1299<DoomMonsterEntity> type(Kind kind){return TYPES.get(kind);}
	/**
	 * Linear scan by doomType; returns null when no kind has that number.
	 */
	public static class_1299<DoomMonsterEntity> forThing(int type) { for (Kind kind : Kind.values()) if (kind.doomType == type) return TYPES.get(kind); return null; }
}
