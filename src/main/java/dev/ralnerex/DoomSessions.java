/*
 * Holds the single active DoomRun, the shared PrebuiltMaps, and a queue of players waiting for
 * imported data before entering the lobby. On join a player either enters the lobby at once or is
 * queued. tick() drains the queue once DoomDataBootstrap reports ready, calling lobby(), which
 * starts E1M1 in lobby mode, then ticks the run and clears it once finished. Only one run exists
 * server-wide, so start() refuses a second while one is in progress.
 */
package dev.ralnerex;

import dev.ralnerex.bootstrap.DoomDataBootstrap;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DoomSessions {
	public static final class_5321<class_1937> ARENA = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("ralnerex", "arena"));
	private DoomRun active;
	private PrebuiltMaps arenas;
	/**
	 * enteringSetup marks queued players whose lobby() already succeeded, so their warming-up run
	 * is not started twice. waitingForSetup mirrors whether the queue is non-empty and is volatile
	 * so other threads read a current value.
	 */
	private final Map<UUID,class_3222> pendingSetup=new LinkedHashMap<>();private final Set<UUID> enteringSetup=new HashSet<>();private volatile boolean waitingForSetup;public boolean waitingForSetup(){return waitingForSetup;}public boolean awaitingData(class_3222 p){return pendingSetup.containsKey(p.method_5667());}
	public void cancelSetup(UUID player){pendingSetup.remove(player);enteringSetup.remove(player);waitingForSetup=!pendingSetup.isEmpty();}
	/**
	 * The arenas and blueprint cache are dropped only when no run is in progress, so a live run
	 * keeps them.
	 */
	public void retrySetup(){enteringSetup.clear();if(active==null||active.finished()){if(arenas!=null)arenas.close();arenas=null;MapBlueprint.clearCache();}DoomDataBootstrap.retry();}
	/**
	 * A player who is still present is queued again, so the next ready tick retries lobby entry.
	 */
	public void abortSetup(class_3222 p){if(active!=null&&!active.finished())active.finish(class_2561.method_43471("message.ralnerex.run_error"));if(p!=null&&!p.method_31481()){pendingSetup.put(p.method_5667(),p);waitingForSetup=true;}active=null;DoomDataBootstrap.failEntry();}
	/**
	 * The first caller's world and blueprint build the arenas, and later arguments are ignored.
	 * Warmup payloads that arrive before then are dropped.
	 */
	public PrebuiltMaps arenas(MinecraftServer s,class_3218 w,MapBlueprint first)throws IOException{if(arenas==null)arenas=new PrebuiltMaps(s,w,first);return arenas;}public void prepared(class_3222 sender,MapWarmupPayload p){if(arenas!=null)arenas.accept(sender,p);}
	/**
	 * A finished run counts as none, so callers never get a run that has ended.
	 */
	public DoomRun forWorld(class_3218 world){return active != null && !active.finished() && active.world == world ? active : null;}
	public DoomRun forPlayer(class_3222 p){return active != null && !active.finished() && active.owner.equals(p.method_5667()) ? active : null;}
	/**
	 * Returns 1 on success and 0 otherwise. A leftover backup is restored before entering, and any
	 * failure is logged and leaves active unchanged.
	 */
	public int start(class_3222 player,String mapId){
		if(active!=null&&!active.finished()){RalneRex.LOGGER.info("Start ignored for {}: run already in progress",player.method_5477().getString());return 0;}
		MinecraftServer server=player.method_51469().method_8503();
		try{if(PlayerBackup.exists(server,player))PlayerBackup.restore(server,player);class_3218 world=server.method_3847(ARENA);if(world==null)throw new IOException("Arena dimension is unavailable");MapBlueprint map=MapBlueprint.load(mapId);if(map.exact==null)throw new IOException("Exact map data is missing for "+mapId+"; run the WAD import from the install guide first");active=new DoomRun(server,world,player,map);return 1;
		}catch(Exception e){RalneRex.LOGGER.error("Could not enter DOOM map",e);return 0;}}
	/**
	 * With a run this toggles: in the lobby it reopens the mode menu, and in a map it returns to
	 * the lobby. Without a run it starts E1M1 and marks that run as the lobby.
	 */
	public int lobby(class_3222 p){DoomRun run=forPlayer(p);if(run!=null){if(run.lobby())run.showModeMenu(false);else run.returnToLobby(class_2561.method_43471("message.ralnerex.returned_to_lobby"));return 1;}int result=start(p,"E1M1");if(result==1)forPlayer(p).setLobby();return result;}
	/**
	 * Without a run only the backup is restored; if that fails the backup is kept and 0 is
	 * returned.
	 */
	public int leave(class_3222 p){DoomRun run=forPlayer(p);if(run!=null)run.finish(class_2561.method_43471("message.ralnerex.restored"));else{try{PlayerBackup.restore(p.method_51469().method_8503(),p);}catch(Exception e){RalneRex.LOGGER.error("Recovery failed; backup retained",e);return 0;}}return 1;}
	public void tick(MinecraftServer server){
		// Iterates over a copy because cancelSetup() removes entries. A player who went offline or
		// was replaced by a new instance is dropped. One with a run stays queued until the run is
		// ready and the player is in ARENA. A failed lobby entry, or an entering player whose run
		// has vanished, calls failEntry() and ends this pass.
		if(!pendingSetup.isEmpty()&&DoomDataBootstrap.ready())for(class_3222 p:List.copyOf(pendingSetup.values())){if(server.method_3760().method_14602(p.method_5667())!=p||p.method_31481()){cancelSetup(p.method_5667());continue;}DoomRun run=forPlayer(p);if(run!=null){if(run.ready()&&p.method_51469().method_27983().equals(ARENA))cancelSetup(p.method_5667());continue;}if(!enteringSetup.contains(p.method_5667())&&lobby(p)==1){enteringSetup.add(p.method_5667());continue;}DoomDataBootstrap.failEntry();break;}
		// An exception in the run's tick finishes that run with an error message instead of
		// propagating out of the server tick.
		if(arenas!=null)arenas.tick(active==null?null:active.player());if(active==null)return;try{active.tick();}catch(Exception e){RalneRex.LOGGER.error("Run stopped after an error",e);active.finish(class_2561.method_43471("message.ralnerex.run_error"));}if(active.finished())active=null;}
	public static boolean isDedicatedWorld(MinecraftServer s){return DoomStartup.owned(s.method_27050(class_5218.field_24188));}
	public void joined(class_3222 p){
		MinecraftServer s=p.method_51469().method_8503();
		if(DoomStartup.enabled()&&isDedicatedWorld(s)){try{s.method_30002().method_64395().method_76186(class_1928.field_19395,false,s);}catch(Exception e){RalneRex.LOGGER.warn("Could not disable natural regeneration in owned world",e);}
			// Without imported data the player waits for it like an auto-lobby player does.
			DoomDataBootstrap.ensure();if(!DoomDataBootstrap.ready()){pendingSetup.put(p.method_5667(),p);waitingForSetup=true;return;}
			// On an owned dedicated world the lobby is entered right away and the rest of join
			// handling is skipped.
			if(lobby(p)!=1)RalneRex.LOGGER.error("Dedicated lobby entry failed; client offers manual retry");return;}
		if(PlayerBackup.exists(s,p)&&leave(p)!=1)return;
		// Auto-lobby applies only on a non-dedicated server, to the player matching the host
		// profile, who then waits in the queue for data.
		if(Boolean.parseBoolean(System.getProperty("ralnerex.autoLobby","true"))&&!s.method_3816()&&s.method_43824()!=null&&s.method_43824().id().equals(p.method_5667())){pendingSetup.put(p.method_5667(),p);waitingForSetup=true;DoomDataBootstrap.ensure();}}
	/**
	 * Only cleans up the run; it does not call finish(), so the player's backup is kept for the next join.
	 */
	public void disconnected(class_3222 p){cancelSetup(p.method_5667());if(arenas!=null)arenas.disconnected(p.method_5667());DoomRun run=forPlayer(p);if(run!=null)run.cleanup();}
	/**
	 * Finishes any run with the stopping message before the arenas are closed and the caches
	 * cleared.
	 */
	public void stopping(){pendingSetup.clear();enteringSetup.clear();waitingForSetup=false;if(active!=null)active.finish(class_2561.method_43471("message.ralnerex.server_stopping"));active=null;if(arenas!=null)arenas.close();arenas=null;MapBlueprint.clearCache();}
}
