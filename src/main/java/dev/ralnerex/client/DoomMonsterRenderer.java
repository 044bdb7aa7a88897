/*
 * Registers a renderer for each monster kind and each missile kind, and clears the missile
 * renderer's data when the client disconnects. Each frame, method_62354 copies animation inputs
 * from the entity into State, using -1 to mark pain and death as inactive. method_3936 poses the
 * model from those values, rotates, scales and lifts it, and draws it with a render type, color
 * and light that depend on the kind. Crossbow kinds also draw the held item at the model's weapon
 * socket.
 */
package dev.ralnerex.client;

import dev.ralnerex.DoomMissileEntity;
import dev.ralnerex.DoomMonsterEntity;
import dev.ralnerex.DoomMonsters;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_10017;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class DoomMonsterRenderer extends class_897<DoomMonsterEntity, DoomMonsterRenderer.State> {
    private final DoomMonsters.Kind kind;
    private final DoomMonsterModel model;
    private final class_10442 items;
    private final class_2960 texture;

    @Environment(EnvType.CLIENT)
    public static final class State extends class_10017 {
        /**
         * attack, pain and death feed the model's pose layers, where negative means off; moving is
         * the idle-to-walk weight and distance drives the walk cycle.
         */
        float yaw, attack, death, pain, moving, distance; boolean hurt, melee;
        final class_10444 weapon = new class_10444();
    }

    public DoomMonsterRenderer(class_5617.class_5618 context, DoomMonsters.Kind kind) {
        super(context);
        this.kind = kind;
        this.items = context.method_65566();
        this.model = DoomMonsterModel.load(kind.id, kind.height);
        this.texture = class_2960.method_60655("ralnerex", "textures/entity/" + kind.id + ".png");
        // Set to 40% of the kind's width, capped at 2; a width of 6 gives 2.4, which is then
        // capped to 2.
        this.field_4673 = Math.min(kind.width * 0.4f, 2f);
    }

    public static void register() {
        for (DoomMonsters.Kind kind : DoomMonsters.Kind.values()) {
            EntityRendererRegistry.register(DoomMonsters.type(kind), context -> new DoomMonsterRenderer(context, kind));
        }
        for (DoomMissileEntity.Kind kind : DoomMissileEntity.Kind.values()) {
            EntityRendererRegistry.register(DoomMissileEntity.type(kind), DoomMissileRenderer::new);
        }
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(DoomMissileRenderer::clear));
    }

    @Override public State method_55269() { return new State(); }

    @Override
    public void method_62354(DoomMonsterEntity entity, State state, float partialTicks) {
        super.method_62354(entity, state, partialTicks);
        state.yaw = class_3532.method_17821(partialTicks, entity.field_6220, entity.field_6283);
        state.moving = entity.modelMoving(partialTicks);
        state.distance = entity.modelDistance(partialTicks);
        state.melee = entity.meleeAttack();
        state.attack = entity.attackPhase(partialTicks);
        state.hurt = entity.field_6235 > 0;
        // Counts up from 0 as the hurt timer falls from 10; a timer of 5 at partialTicks 0.5 gives
        // 1 − 4.5/10 = 0.55.
        state.pain = state.hurt ? 1f - (entity.field_6235 - partialTicks) / 10f : -1f;
        // The elapsed death ticks as a fraction of kind.deathTicks, capped at 1; 9 ticks at
        // partialTicks 0.5 with deathTicks 20 gives 0.475.
        state.death = entity.field_6213 > 0 ? Math.min(1f, (entity.field_6213 + partialTicks) / kind.deathTicks) : -1f;
        items.method_65597(state.weapon, entity.method_6047(), class_811.field_4315, entity);
    }

    @Override
    public void method_3936(State state, class_4587 pose, class_11659 collector, class_12075 camera) {
        super.method_3936(state, pose, collector, camera);
        if (state.field_53333) return;

        // Converts model units to the kind's height; a 32-unit model for a 2-block kind gives
        // 0.0625.
        float scale = kind.height / model.height;
        Map<String, Matrix4f> bones = model.pose(state.field_53328, state.distance, state.moving,
                state.attack, state.melee, state.pain, state.death);
        pose.method_22903();
        pose.method_22907(class_7833.field_40716.rotationDegrees(180f - state.yaw));
        pose.method_22905(scale, scale, scale);
        // This runs after the scale, so the shift is in model units and puts the model's lowest
        // bound at the entity origin.
        pose.method_46416(0f, -model.minY, 0f);
        class_1921 type = kind == DoomMonsters.Kind.SPECTRE
                ? class_12249.method_76000(texture)
                : class_12249.method_75994(texture);
        int color = kind == DoomMonsters.Kind.SPECTRE ? 0x50ffffff : 0xffffffff;
        int light = kind == DoomMonsters.Kind.LOST_SOUL ? 0x00f000f0 : state.field_61820;
        // The bone map is computed once and shared by the body draw and the socket lookup, so both
        // use the same pose.
        collector.method_73483(pose, type, (entry, consumer) -> model.render(entry, consumer, bones, light, color, state.hurt));
        if (kind.crossbow() && !state.weapon.method_65606()) {
            pose.method_22903();
            Vector3f fallback = new Vector3f(0f, model.minY + model.height * 0.58f, -8f);
            // Without a weapon_socket bone, the item is placed 58% of the way up the model and 8
            // units along negative Z.
            pose.method_34425(model.socket(bones, "weapon_socket", fallback));
            // Undoes the monster scale so the item is drawn at its own size, apart from the 0.9
            // factor below.
            pose.method_22905(1f / scale, 1f / scale, 1f / scale);
            pose.method_22907(class_7833.field_40714.rotationDegrees(-90f));
            pose.method_22907(class_7833.field_40718.rotationDegrees(-45f));
            pose.method_22905(0.9f, 0.9f, 0.9f);
            state.weapon.method_65604(pose, collector, state.field_61820, class_4608.field_21444, state.field_61821);
            pose.method_22909();
        }
        // Pops the push made before the body was drawn, leaving the pose stack balanced.
        pose.method_22909();
    }
}
