/*
 * Player-fired projectile for a run: create() configures it, spawns it and hands it to the run,
 * and the owner's run is looked up again on each server tick and hit. Block hits reflect it while
 * bounces remain. Otherwise TNT explodes, a living target takes damage through run.combat, and the
 * projectile is discarded. A projectile carrying the saw item skips movement and only counts down
 * life, which refreshOrbit() repositions and resets to 3.
 */
package dev.ralnerex;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3857;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DoomPlayerProjectile extends class_3857 {
	public static class_1299<DoomPlayerProjectile> TYPE;
	public enum Kind { ARROW, EGG, TNT, SAW, SHOCK }
	/**
	 * These defaults hold only for entities built without create(): EGG kind, 80 ticks of life, no
	 * bounces.
	 */
	private Kind kind = Kind.EGG; private float damage; private double gravity; private int life = 80, bounces; private boolean melee;
	public DoomPlayerProjectile(class_1299<? extends DoomPlayerProjectile> type, class_1937 world) { super(type, world); }
	public static void register() { class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("ralnerex", "player_projectile")); TYPE = class_2378.method_39197(class_7923.field_41177, key, class_1299.class_1300.method_5903(DoomPlayerProjectile::new, class_1311.field_17715).method_17687(.2F, .2F).method_5904().method_5901().method_19947().method_27299(12).method_27300(1).method_5905(key)); }
	/**
	 * The item stack chosen per kind is what method_5773 tests to tell a saw from the other kinds.
	 */
	public static DoomPlayerProjectile create(DoomRun run, Kind kind, class_243 start, class_243 velocity, float damage, double gravity, int life, boolean melee, int bounces) { DoomPlayerProjectile e = new DoomPlayerProjectile(TYPE, run.world); e.kind=kind; e.damage=damage; e.gravity=gravity; e.life=life; e.melee=melee; e.bounces=bounces; e.method_7432(run.player()); e.method_33574(start); e.method_18799(velocity); class_1792 item = switch(kind){case ARROW->class_1802.field_8107;case EGG->class_1802.field_8803;case TNT->class_1802.field_8626;case SAW->class_1802.field_16305;case SHOCK->class_1802.field_8675;}; e.method_16940(new class_1799(item)); e.method_5780("ralnerex_player_projectile"); run.world.method_8649(e); run.trackProjectile(e); return e; }
	/**
	 * Only living DoomMonsterEntity targets can be hit, and only if the superclass also allows it.
	 */
	protected class_1792 method_16942(){return class_1802.field_8803;} protected double method_7490(){return gravity;} @Override protected boolean method_26958(class_1297 e){return e instanceof DoomMonsterEntity && e.method_5805() && super.method_26958(e);}
	/**
	 * Resolved through the owner on each call; null when the owner is not a server player or has
	 * no active run.
	 */
	private DoomRun run(){return method_24921() instanceof class_3222 p ? RalneRex.SESSIONS.forPlayer(p):null;}
	public void refreshOrbit(class_243 center){method_33574(center); life=3;}
	/**
	 * The saw branch has no movement or collision, so unless refreshOrbit() is called at least
	 * every third tick it is discarded. Other kinds are discarded on the server once their run is
	 * gone, not ready, or in the lobby.
	 */
	@Override public void method_5773(){if(method_7495().method_31574(class_1802.field_16305)){if(method_73183() instanceof class_3218&&--life<=0)method_31472();return;} super.method_5773(); if(!(method_73183() instanceof class_3218)||method_31481())return; DoomRun run=run(); if(run==null||!run.ready()||run.lobby()){method_31472();return;}
		// An expiring TNT projectile explodes where it is, with the radius taken from the tnt
		// tuning entry (default 3); other kinds simply vanish.
		if(--life<=0){if(kind==Kind.TNT)run.combat.explode(method_73189(),damage,WeaponTuning.value(WeaponTuning.LIVING.getAsJsonObject("tnt"),"radius",3),.25);method_31472();}}
	/**
	 * A block hit with bounces left reflects velocity about the face normal as v minus 2(v·n)n,
	 * keeps 85% of it and cuts damage by 35%. For example, v (1,-1,0) off a floor becomes
	 * (0.85,0.85,0), and 10 damage becomes 6.5. It is then placed 0.04 outside the face. TNT
	 * explodes 0.08 out from a struck face. In a protected phase the projectile is dropped with no
	 * effect.
	 */
	protected void method_7488(class_239 hit){ if(!(method_73183() instanceof class_3218)||hit.method_17783()==class_239.class_240.field_1333)return; DoomRun run=run(); if(run==null||run.protectedPhase()){method_31472();return;} if(hit instanceof class_3965 block&&bounces>0){class_243 n=class_243.method_24954(block.method_17780().method_62675());class_243 v=method_18798();method_18799(v.method_1020(n.method_1021(2*v.method_1026(n))).method_1021(.85));method_33574(hit.method_17784().method_1019(n.method_1021(.04)));damage*=.65F;bounces--;return;} if(kind==Kind.TNT){class_243 pos=hit.method_17784(); if(hit instanceof class_3965 block)pos=pos.method_1019(class_243.method_24954(block.method_17780().method_62675()).method_1021(.08)); run.combat.explode(pos,damage,WeaponTuning.value(WeaponTuning.LIVING.getAsJsonObject("tnt"),"radius",3),.25);} else if(hit instanceof class_3966 ehr&&ehr.method_17782() instanceof class_1309 living){run.combat.hit(living,damage,melee,true);} if(kind==Kind.EGG)run.world.method_65096(class_2398.field_11203,hit.method_17784().field_1352,hit.method_17784().field_1351,hit.method_17784().field_1350,4,.1,.1,.1,.01); method_31472(); }
}
