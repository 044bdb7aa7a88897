/*
 * A client-side automap. tick() records which sectors of the current map the player has stood in.
 * render() draws only the edges that border those sectors, fitted into a 296×136 box centred at
 * (160, 76) on the canvas, then adds a player arrow and two status lines. The static visited set
 * is cleared whenever ExactGeometry.get returns a different map object, so edges appear only after
 * tick has recorded a sector.
 */
package dev.ralnerex.client;

import dev.ralnerex.DoomHudPayload;
import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class DoomAutomap {
  private static ExactMap previous; private static final Set<Integer> visited = new HashSet<>();
  /**
   * The map is compared by identity, and only non-negative sector indices are recorded.
   */
  public static void tick() { class_310 c = class_310.method_1551(); if (c.field_1687 == null || c.field_1724 == null) return; ExactMap m = ExactGeometry.get(c.field_1687); if (m != previous) { previous = m; visited.clear(); } if (m == null) return; int sector = m.sectorAt(c.field_1724.method_23317(), c.field_1724.method_23321()); if (sector >= 0) visited.add(sector); }
  public static void render(class_332 ctx) { class_310 client = class_310.method_1551(); ExactMap map = ExactGeometry.get(client.field_1687); if (map == null) return; ctx.method_25294(0,0,ctx.method_51421(),ctx.method_51443(),0xff000000); DoomUiAssets.pushCanvas(ctx);
    double minX = map.vertices.stream().mapToDouble(ExactMap.Point::x).min().orElse(0), maxX = map.vertices.stream().mapToDouble(ExactMap.Point::x).max().orElse(1), minZ = map.vertices.stream().mapToDouble(ExactMap.Point::z).min().orElse(0), maxZ = map.vertices.stream().mapToDouble(ExactMap.Point::z).max().orElse(1);
    // Math.max(1, …) avoids dividing by zero for a degenerate or empty map. For example, a map 592
    // wide and 136 deep gets scale min(0.5, 1.0) = 0.5.
    double scale = Math.min(296 / Math.max(1, maxX - minX), 136 / Math.max(1, maxZ - minZ)); double ox = 160 - (minX+maxX)*scale/2, oz = 76 - (minZ+maxZ)*scale/2;
    // An edge is skipped if neither side has been visited or if flag 0x80 is set.
    for (ExactMap.Edge e : map.edges) { int a = map.front(e), b = map.back(e); boolean hidden = (e.flags() & 0x80) != 0; if ((!visited.contains(a) && !visited.contains(b)) || hidden) continue;
      // Red marks a one-sided edge (b < 0) or flag 0x20, brown a floor change and yellow a ceiling
      // change; edges with no difference are not drawn.
      int color = (b < 0 || (e.flags() & 0x20) != 0) ? 0xffd30707 : map.floors[a] != map.floors[b] ? 0xff8b5b2b : map.ceilings[a] != map.ceilings[b] ? 0xffffff00 : 0; if (color == 0) continue;
      line(ctx, ox + e.a().x() * scale, oz + e.a().z() * scale, ox + e.b().x() * scale, oz + e.b().z() * scale, color);
    }
    // (dx, dz) is the facing direction, so (dz, -dx) and (-dz, dx) are perpendicular and form the
    // two arrowhead barbs below.
    double px = ox + client.field_1724.method_23317() * scale, pz = oz + client.field_1724.method_23321() * scale, yaw = Math.toRadians(client.field_1724.method_36454()); double dx = -Math.sin(yaw), dz = Math.cos(yaw);
    // The shaft runs from 4 px behind to 5 px ahead, and the barbs go 3 px sideways from the tip.
    line(ctx,px-dx*4,pz-dz*4,px+dx*5,pz+dz*5,0xffffffff); line(ctx,px+dx*5,pz+dz*5,px+dz*3,pz-dx*3,0xffffffff); line(ctx,px+dx*5,pz+dz*5,px-dz*3,pz+dx*3,0xffffffff);
    DoomHudPayload s = DoomHud.state();
    DoomUiAssets.fit(ctx,class_2561.method_43470(s.map()+"  ").method_10852(class_2561.method_43469("hud.ralnerex.kills",s.kills(),s.totalEnemies())),4,146,312,10,0xffffdddd,1,false);
    DoomUiAssets.fit(ctx,class_2561.method_43469("automap.ralnerex.secrets",s.secrets()).method_27693("  ").method_10852(class_2561.method_43469("hud.ralnerex.augments",s.augments())),4,156,312,10,0xffffdddd,1,false); DoomUiAssets.popCanvas(ctx); }
  // Bresenham line, capped at 1000 pixels.
  private static void line(class_332 ctx,double ax,double ay,double bx,double by,int color){int x=(int)Math.round(ax),y=(int)Math.round(ay),tx=(int)Math.round(bx),ty=(int)Math.round(by),dx=Math.abs(tx-x),dy=-Math.abs(ty-y),sx=x<tx?1:-1,sy=y<ty?1:-1,error=dx+dy;for(int i=0;i<1000;i++){ctx.method_25294(x,y,x+1,y+1,color);if(x==tx&&y==ty)break;int e=2*error;if(e>=dy){error+=dy;x+=sx;}if(e<=dx){error+=dx;y+=sy;}}}
}
