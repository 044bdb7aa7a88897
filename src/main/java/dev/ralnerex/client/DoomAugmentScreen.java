/*
 * A container screen that shows three augment choices as cards, read from menu slots 2, 4 and 6,
 * and lets the player pick one with the mouse or keys. layout() runs at the start of method_25394,
 * before mouse handling and inside ensureVisible. Each run rebuilds card sizes and positions from
 * the current width and clamps scroll, so hit testing uses fresh geometry. Choosing sends a single
 * slot click for the selected card and sets sent, which blocks later choices on this screen.
 */
package dev.ralnerex.client;

import dev.ralnerex.Augment;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_476;
import net.minecraft.class_5481;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class DoomAugmentScreen extends class_476 {
  @Environment(EnvType.CLIENT)
  static final class Card {int x, y, w, h, rank; Augment a; List<class_5481> name = List.of(), desc = List.of(), summary = List.of(), detail = List.of();}
  /**
   * selected is -1 when nothing is chosen. The last mouse position starts at MIN_VALUE, so the
   * first render counts as a mouse move.
   */
  private static final int M=8, GAP=8, TOP=26, LH=10, ICON=32, HINT=12; private int selected=-1, lastMx=Integer.MIN_VALUE, lastMy=Integer.MIN_VALUE;
  /**
   * kbd keeps a keyboard selection until the mouse moves, and sent stays true once a click has
   * been sent.
   */
  private double scroll; private boolean sent, kbd, details;
  /**
   * The cards are created lazily by layout(). contentH is the total card height with padding, and
   * viewTop and viewBottom bound the scrolling band.
   */
  private final Card[] cards = new Card[3]; private boolean columns; private int contentH, viewTop, viewBottom;
  public DoomAugmentScreen(class_1707 handler, class_1661 inventory, class_2561 title) { super(handler, inventory, title); }
  @Override protected void method_25426() { super.method_25426(); if (field_22787 != null) field_22787.field_1729.method_1610(); }
  /**
   * Card i reads slot 2 + i*2 (slots 2, 4, 6). It returns null when the text does not match
   * "ralnerex.augment." plus an enum name.
   */
  private Augment at(int i) { String id = field_2797.method_7611(2 + i * 2).method_7677().method_58695(class_9334.field_50239, class_2561.method_43473()).getString(); for (Augment a : Augment.values()) if (id.equals("ralnerex.augment." + a.name())) return a; return null; }
  /**
   * An enum constant FOO maps to the key "augment.ralnerex.foo".
   */
  private static String key(Augment a) { return "augment.ralnerex." + a.name().toLowerCase(Locale.ROOT); }
  /**
   * Forces full alpha and keeps the RGB; for example, 0x123456 becomes 0xff123456.
   */
  static int opaque(int c){return 0xff000000|(c&0xffffff);}
  // Three side-by-side cards once the usable width reaches 406 px.
  static boolean columns(int width){return width-M*2>=406;}
  /**
   * At width 500 the available width is 484, so the layout uses columns and each card is min(260,
   * (484-16)/3) = 156. At width 300 there is one column of min(284, 440) = 284.
   */
  static int cardWidth(int width){int avail=width-M*2; return columns(width)?Math.min(260,(avail-GAP*2)/3):Math.min(avail,440);}
  /**
   * Text width leaves room for the side icon in the list layout and is never under 16. Height
   * reserves the longer of summary and detail, so toggling details does not resize cards. For
   * example, 1 name line, 2 summary lines and 4 detail lines give text = 10+4+10+6+40 = 70, a
   * column height of 136 and a list height of max(52, 88) = 88.
   */
  static void measure(class_327 tr, Card c, boolean columns, boolean details) {int tw=Math.max(16,columns?c.w-14:c.w-ICON-39); if(c.a==null){c.name=tr.method_1728(class_2561.method_43471("screen.ralnerex.augment.empty"),tw);c.summary=List.of();c.detail=List.of();}else{c.name=tr.method_1728(class_2561.method_43471(key(c.a)),tw);c.summary=tr.method_1728(c.a.summaryText(),tw);c.detail=tr.method_1728(c.a.descriptionText(),tw);} c.desc=details?c.detail:c.summary; int text=c.name.size()*LH+4+LH+6+Math.max(c.summary.size(),c.detail.size())*LH; c.h=columns?16+ICON+10+text+8:Math.max(52,10+text+8);}
  /**
   * viewBottom leaves space for the hint bar but keeps the view at least LH tall. In columns every
   * card shares one height, at least min(view-4, 200); in a list the cards stack with 4 px gaps.
   * Scroll is then clamped to [0, contentH - view]; for example, 300 content in a 200 view allows
   * 0..100.
   */
  private void layout() {class_327 tr=field_22793; viewTop=TOP; details=field_22787!=null&&field_22787.method_1569()&&field_22787.method_74187(); viewBottom=Math.max(viewTop+LH,field_22790-M-HINT-4); columns=columns(field_22789); int cw=cardWidth(field_22789), x0=(field_22789-(columns?3*cw+2*GAP:cw))/2, maxH=0; for(int i=0;i<3;i++){Card c=cards[i]==null?(cards[i]=new Card()):cards[i];c.a=at(i);c.w=cw;measure(tr,c,columns,details);maxH=Math.max(maxH,c.h);} if(columns){int h=Math.max(maxH,Math.min(viewBottom-viewTop-4,200));for(int i=0;i<3;i++){cards[i].h=h;cards[i].x=x0+i*(cw+GAP);cards[i].y=viewTop+2;}contentH=h+4;}else{int y=viewTop+2;for(int i=0;i<3;i++){cards[i].x=x0;cards[i].y=y;y+=cards[i].h+4;}contentH=y-viewTop;} double max=Math.max(0,contentH-(viewBottom-viewTop));scroll=Math.max(0,Math.min(scroll,max));}
  /**
   * Points outside the view band return -1, so the clipped parts of cards cannot be hit.
   */
  private int hit(double mx,double my){if(my<viewTop||my>=viewBottom)return -1;for(int i=0;i<3;i++){Card c=cards[i];if(c==null)continue;double y=c.y-scroll;if(mx>=c.x&&mx<c.x+c.w&&my>=y&&my<y+c.h)return i;}return -1;}
  @Override public void method_25420(class_332 ctx,int x,int y,float delta){}
  /**
   * A mouse move clears kbd, so hover takes over the selection again. The title scale is 1 when it
   * fits and otherwise shrinks in proportion, but not below 0.5, with a downward shift of
   * 4*(1-ts), which is 2 px at half scale. The scrollbar appears only when content overflows, so
   * contentH-track is positive. Its thumb is track²/contentH, at least 12 px; for example, a track
   * of 200 and content of 400 give a thumb of 100.
   */
  @Override public void method_25394(class_332 ctx,int mouseX,int mouseY,float delta){layout();if(mouseX!=lastMx||mouseY!=lastMy){lastMx=mouseX;lastMy=mouseY;kbd=false;}if(!kbd)selected=hit(mouseX,mouseY);ctx.method_25294(0,0,field_22789,field_22790,0xe0080605);int raw=field_22793.method_27525(field_22785);float ts=(raw+24<=field_22789-M*2)?1f:Math.max(0.5f,(float)(field_22789-M*2-24)/Math.max(1,raw));int tw=Math.round(raw*ts)+24,tx=(field_22789-tw)/2;plate(ctx,tx,4,tw,18,0xff8a6a3a,false);if(ts>=1f)ctx.method_27535(field_22793,field_22785,tx+12,9,0xffffd786);else{ctx.method_51448().pushMatrix();ctx.method_51448().translate(tx+12,9f+4f*(1f-ts));ctx.method_51448().scale(ts,ts);ctx.method_27535(field_22793,field_22785,0,0,0xffffd786);ctx.method_51448().popMatrix();}ctx.method_44379(0,viewTop,field_22789,viewBottom);for(int i=0;i<3;i++)drawCard(ctx,i,cards[i],(int)Math.round(cards[i].y-scroll));ctx.method_44380();drawHint(ctx);if(contentH>viewBottom-viewTop){int track=viewBottom-viewTop,bar=Math.max(12,track*track/contentH),by=viewTop+(int)((double)(track-bar)*scroll/(contentH-track));ctx.method_25294(field_22789-4,viewTop,field_22789-2,viewBottom,0xff2a241f);ctx.method_25294(field_22789-4,by,field_22789-2,by+bar,0xffb0a090);}}
  /**
   * The hint uses the same shrink rule as the title, and its colours follow the details flag set
   * by layout().
   */
  private void drawHint(class_332 ctx){class_2561 t=class_2561.method_43471("screen.ralnerex.augment.shift_hint");int raw=field_22793.method_27525(t),max=Math.max(16,field_22789-M*2);float s=(raw+12<=max)?1f:Math.max(0.5f,(float)(max-12)/Math.max(1,raw));int w=Math.min(max,Math.round(raw*s)+12),x=(field_22789-w)/2,y=field_22790-M-HINT;ctx.method_25294(x,y,x+w,y+HINT,details?0xffffd786:0xff0c0a08);ctx.method_25294(x+1,y+1,x+w-1,y+HINT-1,details?0xff5a4626:0xff221c18);int col=details?0xffffd786:0xffa89c8c;if(s>=1f)ctx.method_27535(field_22793,t,x+6,y+2,col);else{ctx.method_51448().pushMatrix();ctx.method_51448().translate(x+6,y+2+4f*(1f-s));ctx.method_51448().scale(s,s);ctx.method_27535(field_22793,t,0,0,col);ctx.method_51448().popMatrix();}}
  /**
   * Corner rivets are added only when both sides exceed 16 px, so they fit inside the rim.
   */
  static void plate(class_332 ctx,int x,int y,int w,int h,int rim,boolean sel){ctx.method_25294(x,y,x+w,y+h,0xff0c0a08);ctx.method_25294(x+1,y+1,x+w-1,y+h-1,rim);ctx.method_25294(x+2,y+2,x+w-1,y+3,0xffcfc2ad);ctx.method_25294(x+2,y+2,x+3,y+h-1,0xffcfc2ad);ctx.method_25294(x+2,y+h-3,x+w-2,y+h-2,0xff2a2019);ctx.method_25294(x+w-3,y+3,x+w-2,y+h-2,0xff2a2019);ctx.method_25296(x+3,y+3,x+w-3,y+h-3,sel?0xf0382a20:0xf0221c18,sel?0xf01a1410:0xf0141110);int rv=0xff9a8c78;if(w>16&&h>16){ctx.method_25294(x+4,y+4,x+6,y+6,rv);ctx.method_25294(x+w-6,y+4,x+w-4,y+6,rv);ctx.method_25294(x+4,y+h-6,x+6,y+h-4,rv);ctx.method_25294(x+w-6,y+h-6,x+w-4,y+h-4,rv);}}
  private void drawCard(class_332 ctx,int i,Card c,int y){drawCard(ctx,field_22793,c,y,columns,i==selected);}
  /**
   * tc is the tier colour with full alpha, or grey for an empty slot. In columns the icon is
   * centred above the text; otherwise it sits on the left, centred vertically. The rank label is
   * skipped when it would come within 4 px of the tier badge.
   */
  static void drawCard(class_332 ctx,class_327 textRenderer,Card c,int y,boolean columns,boolean sel){int tc=c.a==null?0xff6e665c:opaque(c.a.tier.color);if(sel)ctx.method_25294(c.x-2,y-2,c.x+c.w+2,y+c.h+2,tc);plate(ctx,c.x,y,c.w,c.h,sel?0xff6e5a44:0xff4a4038,sel);int ix,iy,tx,ty;if(columns){ix=c.x+(c.w-ICON-8)/2;iy=y+8;tx=c.x+7;ty=iy+ICON+14;}else{ix=c.x+18;iy=y+(c.h-ICON-8)/2;tx=ix+ICON+14;ty=y+8;}ctx.method_25294(ix,iy,ix+ICON+8,iy+ICON+8,tc);ctx.method_25294(ix+1,iy+1,ix+ICON+7,iy+ICON+7,0xff050403);ctx.method_25296(ix+2,iy+2,ix+ICON+6,iy+ICON+6,0xff2a2420,0xff100c0a);if(c.a!=null){ctx.method_51448().pushMatrix();ctx.method_51448().translate(ix+4,iy+4);ctx.method_51448().scale(2f,2f);ctx.method_51427(new class_1799(c.a.icon),0,0);ctx.method_51448().popMatrix();}for(class_5481 l:c.name){ctx.method_35720(textRenderer,l,tx,ty,c.a==null?0xff8a8278:0xfff2e6cf);ty+=LH;}ty+=4;if(c.a!=null){class_2561 tier=c.a.tier.titleText();int w=textRenderer.method_27525(tier)+8;ctx.method_25294(tx-1,ty-2,tx+w,ty+LH-1,0xff0c0a08);ctx.method_25294(tx,ty-1,tx+w-1,ty+LH-2,tc&0xffffff|0x55000000);ctx.method_27535(textRenderer,tier,tx+4,ty,tc);if(c.rank>0){class_2561 r=class_2561.method_43469("screen.ralnerex.owned.rank",c.rank);int rx=c.x+c.w-7-textRenderer.method_27525(r);if(rx>tx+w+4)ctx.method_27535(textRenderer,r,rx,ty,0xffffd786);}}ty+=LH+2;ctx.method_25294(tx,ty,c.x+c.w-7,ty+1,0xff0c0a08);ctx.method_25294(tx,ty+1,c.x+c.w-7,ty+2,0xff6e665c);ty+=6;for(class_5481 l:c.desc){ctx.method_35720(textRenderer,l,tx,ty,0xffded6cd);ty+=LH;}}
  /**
   * The slot is re-read so an empty card cannot be chosen. sent is set only when the client
   * objects exist, so a failed attempt can be retried. The slot index 2+selected*2 matches at().
   */
  private void choose(){if(sent||selected<0||selected>2||at(selected)==null)return;if(field_22787!=null&&field_22787.field_1724!=null&&field_22787.field_1761!=null){sent=true;field_22787.field_1761.method_2906(field_2797.field_7763,2+selected*2,0,class_1713.field_7790,field_22787.field_1724);}}
  /**
   * This scrolls so the card's top sits 2 px below viewTop or its bottom 2 px above viewBottom.
   * Any overshoot is clamped by the next layout().
   */
  private void ensureVisible(){if(selected<0||selected>2)return;layout();Card c=cards[selected];int vh=viewBottom-viewTop;if(c.y-scroll<viewTop)scroll=c.y-viewTop-2;else if(c.y+c.h-scroll>viewBottom)scroll=c.y+c.h-viewTop-vh+2;}
  /**
   * Left or up from no selection picks card 2, and otherwise steps back with wrap, since (0+2)%3 =
   * 2. Right or down starts at card 0. Unhandled keys return false.
   */
  @Override public boolean method_25404(class_11908 key){int k=key.comp_4795();if(k==GLFW.GLFW_KEY_LEFT||k==GLFW.GLFW_KEY_UP){kbd=true;selected=selected<0?2:(selected+2)%3;ensureVisible();return true;}if(k==GLFW.GLFW_KEY_RIGHT||k==GLFW.GLFW_KEY_DOWN){kbd=true;selected=selected<0?0:(selected+1)%3;ensureVisible();return true;}if(k==GLFW.GLFW_KEY_ENTER||k==GLFW.GLFW_KEY_KP_ENTER||k==GLFW.GLFW_KEY_SPACE){choose();return true;}if(k==GLFW.GLFW_KEY_ESCAPE){method_25419();return true;}return false;}
  /**
   * One wheel notch (v = 1) moves 20 px, and layout() clamps the result.
   */
  @Override public boolean method_25401(double mx,double my,double h,double v){scroll-=v*LH*2.0;layout();return true;}
  /**
   * Only left clicks count, and a hit card is chosen at once without a separate confirm.
   */
  @Override public boolean method_25402(class_11909 click,boolean doubled){if(click.method_74245()!=GLFW.GLFW_MOUSE_BUTTON_LEFT)return false;layout();int r=hit(click.comp_4798(),click.comp_4799());if(r>=0){selected=r;choose();return true;}return false;}
}
