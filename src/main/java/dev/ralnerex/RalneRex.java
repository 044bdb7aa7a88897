/*
 * Mod entry point: registers network payloads, two chunk ticket types, entities, the /doom command
 * tree and server event hooks, and routes them into the shared DoomSessions instance. Join and
 * disconnect events and entity discards are queued and drained at the end of each server tick,
 * before SESSIONS.tick, so session changes happen at one fixed point in the tick. Damage and death
 * hooks consult the player's DoomRun to block damage while data is pending or in protected phases,
 * and to turn a would-be death into a run defeat.
 */
package dev.ralnerex;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1671;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RalneRex implements ModInitializer {
	public static final String ID = "ralnerex";
	public static final Logger LOGGER = LoggerFactory.getLogger(ID);
	public static final DoomSessions SESSIONS = new DoomSessions();
	/**
	 * Filled by the ENTITY_LOAD hook and emptied at the end of each server tick, where every
	 * queued entity gets method_31472.
	 */
	private static final ArrayDeque<class_1297> PENDING_DISCARDS = new ArrayDeque<>();
	/**
	 * joined tells JOIN from DISCONNECT; server is kept so that actions recorded for a different
	 * server instance are dropped when polled.
	 */
	private record ConnectionAction(MinecraftServer server, class_3222 player, boolean joined) {}
	// Join and disconnect events are handled at the end of the server tick.
	private static final ConcurrentLinkedQueue<ConnectionAction> PENDING_CONNECTIONS = new ConcurrentLinkedQueue<>();

	/**
	 * Registered as ralnerex:active_run in onInitialize; PREBUILT_TICKET is registered as
	 * ralnerex:prebuilt_maps.
	 */
	public static final class_3230 RUN_TICKET = new class_3230(80L, 6);
	/**
	 * Registered as prebuilt_maps; it differs from RUN_TICKET only in the second constructor
	 * argument, 2 instead of 6.
	 */
	public static final class_3230 PREBUILT_TICKET = new class_3230(80L, 2);

	@Override public void onInitialize() {
		PayloadTypeRegistry.playS2C().register(ExactStatePayload.ID, ExactStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(DoomHudPayload.ID, DoomHudPayload.CODEC);
		class_2378.method_10230(class_7923.field_55881, class_2960.method_60655(ID,"active_run"), RUN_TICKET);
		PayloadTypeRegistry.playS2C().register(WeaponEffectPayload.ID, WeaponEffectPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MapWarmupPayload.ID, MapWarmupPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(MapWarmupPayload.ID, MapWarmupPayload.CODEC);
		// MapWarmupPayload is registered for both directions; the receiver hands the work to the
		// server via execute before calling SESSIONS.prepared.
		ServerPlayNetworking.registerGlobalReceiver(MapWarmupPayload.ID, (payload,context)->context.server().execute(()->SESSIONS.prepared(context.player(),payload)));
		class_2378.method_10230(class_7923.field_55881,class_2960.method_60655(ID,"prebuilt_maps"),PREBUILT_TICKET);
		DoomPlayerProjectile.register(); DoomWeapons.register(); DoomMonsters.register(); DoomMissileEntity.register();
		// Bare /doom and /doom maps only write to the server log; start with no argument uses
		// E1M1, and a map argument is upper-cased with Locale.ROOT, e.g. e1m2 becomes E1M2.
		CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(class_2170.method_9247("doom")
			.executes(ctx -> { LOGGER.info("/doom subcommands: lobby, maps, start <map>, use, augments, arsenal, leave"); return 1; })
			.then(class_2170.method_9247("maps").executes(ctx -> { LOGGER.info("Available maps: {} (config/ralnerex/maps)", String.join(", ", MapBlueprint.available())); return 1; }))
			.then(class_2170.method_9247("start").executes(ctx -> SESSIONS.start(ctx.getSource().method_9207(), "E1M1"))
				.then(class_2170.method_9244("map", StringArgumentType.word()).suggests((ctx, builder) -> { MapBlueprint.available().forEach(builder::suggest); return builder.buildFuture(); })
					.executes(ctx -> SESSIONS.start(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "map").toUpperCase(Locale.ROOT)))))
			.then(class_2170.method_9247("lobby").executes(ctx -> SESSIONS.lobby(ctx.getSource().method_9207())))
			.then(class_2170.method_9247("arsenal").executes(ctx -> { class_3222 player=ctx.getSource().method_9207(); DoomRun run=SESSIONS.forPlayer(player); if(run!=null&&run.trialArsenal())return 1; LOGGER.info("/doom arsenal ignored for {}: no active mode", player.method_5477().getString()); return 0; }))
			.then(class_2170.method_9247("leave").executes(ctx -> SESSIONS.leave(ctx.getSource().method_9207())))
			.then(class_2170.method_9247("use").executes(ctx -> { class_3222 player = ctx.getSource().method_9207(); DoomRun run = SESSIONS.forPlayer(player); if(run != null && run.lobby()) { run.showModeMenu(false); return 1; } return run != null && run.ready() && run.actions.use(player)?1:0; }))
			.then(class_2170.method_9247("augments").executes(ctx -> { DoomRun run=SESSIONS.forPlayer(ctx.getSource().method_9207()); if(run!=null)run.showAugments(); return 1; }))));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ConnectionAction connection;
			// The queue is drained fully each tick; entries for another server are polled and
			// discarded.
			while((connection=PENDING_CONNECTIONS.poll())!=null) if(connection.server()==server) {
				if(connection.joined()) {
					// A join is applied only if the player list still maps this player's
					// method_5667 to the same object and method_31481 is false, so a player who
					// left or was replaced before the tick ended is skipped.
					if(server.method_3760().method_14602(connection.player().method_5667())==connection.player()&&!connection.player().method_31481()) SESSIONS.joined(connection.player());
				} else SESSIONS.disconnected(connection.player());
			}
			while(!PENDING_DISCARDS.isEmpty()) PENDING_DISCARDS.removeFirst().method_31472();
			// Runs after connections and discards are handled, so the session tick sees their
			// results.
			SESSIONS.tick(server);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> PrebuiltMaps.serverStopped());
		// Pending connection actions for the stopping server are removed so none of them is
		// applied afterwards.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {SESSIONS.stopping(); PENDING_CONNECTIONS.removeIf(action->action.server()==server);});
		ServerPlayConnectionEvents.JOIN.register((handler,sender,server)->PENDING_CONNECTIONS.add(new ConnectionAction(server,handler.field_14140,true)));
		ServerPlayConnectionEvents.DISCONNECT.register((handler,server)->PENDING_CONNECTIONS.add(new ConnectionAction(server,handler.field_14140,false)));
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity,source,amount)->{
			// For a player in a run, returning false cancels the death; health is set to 1 and
			// defeat is called instead.
			if(entity instanceof class_3222 player){DoomRun run=SESSIONS.forPlayer(player);if(run!=null){player.method_6033(1.0F);run.defeat();return false;}}
			return true;
		});
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity,source,amount)->{
			if(entity instanceof class_3222 player){
				// While awaitingData is true, all damage to the player is cancelled, whether or
				// not a run exists.
				if(SESSIONS.awaitingData(player)) return false;
				DoomRun run=SESSIONS.forPlayer(player);
				if(run!=null&&run.protectedPhase()) return false;
			}
			return true;
		});
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity,source,base,actual,blocked)->{
			// Chaining follows only unblocked, positive damage to a DoomMonsterEntity; !(actual>0)
			// also rejects NaN.
			if(blocked||!(actual>0.0F)||!(entity instanceof DoomMonsterEntity))return;
			class_1297 cause=source.method_5526();
			// Only rockets carrying the ralnerex_player_projectile tag count, and the chain is
			// credited to the owning player's run.
			if(!(cause instanceof class_1671 rocket)||!rocket.method_5752().contains("ralnerex_player_projectile"))return;
			class_1297 shooter=rocket.method_24921();
			if(shooter instanceof class_3222 player){
				DoomRun run=SESSIONS.forPlayer(player);
				if(run!=null)run.combat.chainFrom(entity,actual);
			}
		});
		// Returns field_5812 only when a ready run's actions.use accepts the use; otherwise it
		// returns field_5811.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> { if(player instanceof class_3222 p){DoomRun run=SESSIONS.forPlayer(p); if(run!=null && run.ready() && run.actions.use(p)) return class_1269.field_5812;} return class_1269.field_5811; });
		// In ARENA, every class_1303 and every class_1542 without the ralnerex_pickup tag is
		// queued. The discard happens at the end of the tick, not inside the load callback.
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> { if(world.method_27983().equals(DoomSessions.ARENA) && (entity instanceof class_1303 || entity instanceof class_1542 && !entity.method_5752().contains("ralnerex_pickup"))) PENDING_DISCARDS.addLast(entity); });
		// The count comes from MapBlueprint.available() at initialization time.
		LOGGER.info("Nether Breach ready; {} converted maps available", MapBlueprint.available().size());
	}
}
