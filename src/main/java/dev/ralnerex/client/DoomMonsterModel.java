/*
 * Builds an animated box model from a JSON resource and draws it. The constructor reads the
 * vertical bounds, the bone tree, the cubes with their UVs scaled to the 0–1 range, and keyframed
 * animation clips. pose then samples the idle, walk, attack, pain and death clips for every bone
 * and builds each bone's matrix on top of its parent's. socket and render read the map that pose
 * returns, so pose must run first in each frame.
 */
package dev.ralnerex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class DoomMonsterModel {
    /**
     * The order here matches the rows of INDICES and the slots of each cube's uv array, so slot 0
     * is north and slot 5 is down.
     */
    private static final String[] FACES = {"north", "east", "south", "west", "up", "down"};
    /**
     * Each row holds the four indices into a cube's eight-vertex array for the face at the same
     * position in FACES. The winding of each row sets which way the normal computed in render
     * points.
     */
    private static final int[][] INDICES = {{0,3,2,1},{1,2,6,5},{5,6,7,4},{4,7,3,0},{3,7,6,2},{4,0,1,5}};

    /**
     * minY and height are the lowest Y and the vertical extent of the bounds, in model units.
     */
    final float minY;
    final float height;
    /**
     * Walked distance that covers one full walk cycle. It is never below 0.05, so the division in
     * pose stays finite.
     */
    private final float stride;
    /**
     * Insertion order follows the groups array, so socket matches the first bone of a given name
     * in that order.
     */
    private final Map<String,Bone> bones = new LinkedHashMap<>();
    private final List<Cube> cubes = new ArrayList<>();
    private final Map<String,Clip> clips = new HashMap<>();

    private DoomMonsterModel(JsonObject root, float gameplayHeight) {
        JsonArray bounds = root.getAsJsonArray("bounds");
        // bounds[0] and bounds[1] are the min and max corners, and only their Y values are read;
        // for example, Y values of 0 and 32 give minY 0 and height 32.
        minY = bounds.get(0).getAsJsonArray().get(1).getAsFloat();
        height = bounds.get(1).getAsJsonArray().get(1).getAsFloat() - minY;
        JsonObject motion = root.has("motion_profile") ? root.getAsJsonObject("motion_profile") : new JsonObject();
        float measuredStride = motion.has("stride_units") ? motion.get("stride_units").getAsFloat() : height * 0.6f;
        boolean strideInBlocks = motion.has("stride_unit") && motion.get("stride_unit").getAsString().equals("blocks");
        // With height 32, no motion_profile and a gameplay height of 2, stride is 32 × 0.6 × 2 /
        // 32 = 1.2. A stride given in blocks is used as it stands.
        stride = Math.max(0.05f, measuredStride * (strideInBlocks ? 1f : gameplayHeight / height));

        Map<String,String> parents = new HashMap<>();
        Map<String,String> cubeOwners = new HashMap<>();
        // walk must run before the bones are built because each Bone takes its parent from this
        // map. A group missing from the outliner gets a null parent and is treated as a root.
        walk(root.getAsJsonArray("outliner"), null, parents, cubeOwners);
        for (JsonElement element : root.getAsJsonArray("groups")) {
            JsonObject bone = element.getAsJsonObject();
            String id = bone.get("uuid").getAsString();
            bones.put(id, new Bone(id, bone.get("name").getAsString(), vec(bone.getAsJsonArray("origin")),
                    vec(bone.getAsJsonArray("rotation")), parents.get(id)));
        }

        JsonObject resolution = root.getAsJsonObject("resolution");
        float textureWidth = resolution.get("width").getAsFloat();
        float textureHeight = resolution.get("height").getAsFloat();
        for (JsonElement element : root.getAsJsonArray("elements")) {
            JsonObject cube = element.getAsJsonObject();
            Vector3f from = vec(cube.getAsJsonArray("from"));
            Vector3f to = vec(cube.getAsJsonArray("to"));
            Vector3f[] vertices = {
                    new Vector3f(from.x, from.y, from.z), new Vector3f(to.x, from.y, from.z),
                    new Vector3f(to.x, to.y, from.z), new Vector3f(from.x, to.y, from.z),
                    new Vector3f(from.x, from.y, to.z), new Vector3f(to.x, from.y, to.z),
                    new Vector3f(to.x, to.y, to.z), new Vector3f(from.x, to.y, to.z)
            };
            float[][] uvs = new float[6][4];
            for (int face = 0; face < 6; face++) {
                JsonArray uv = cube.getAsJsonObject("faces").getAsJsonObject(FACES[face]).getAsJsonArray("uv");
                for (int component = 0; component < 4; component++) {
                    // U values (slots 0 and 2) are divided by the texture width and V values
                    // (slots 1 and 3) by its height; on a 64×64 texture, [8,16,24,32] becomes
                    // [0.125,0.25,0.375,0.5].
                    uvs[face][component] = uv.get(component).getAsFloat()
                            / (component % 2 == 0 ? textureWidth : textureHeight);
                }
            }
            // A cube's local matrix only rotates it about its own origin. Its owner is null when
            // the cube sits at the top level of the outliner.
            cubes.add(new Cube(cubeOwners.get(cube.get("uuid").getAsString()), vertices,
                    transform(vec(cube.getAsJsonArray("origin")), vec(cube.getAsJsonArray("rotation")),
                            new Vector3f()), uvs));
        }

        for (JsonElement element : root.getAsJsonArray("animations")) {
            JsonObject anim = element.getAsJsonObject();
            String full = anim.get("name").getAsString();
            // Keeps the text after the last dot, so "animation.imp.walk" becomes "walk". A name
            // with no dot is kept whole because lastIndexOf returns -1.
            String name = full.substring(full.lastIndexOf('.') + 1);
            Map<String,Map<String,List<Key>>> tracks = new HashMap<>();
            for (var entry : anim.getAsJsonObject("animators").entrySet()) {
                Map<String,List<Key>> channels = new HashMap<>();
                for (JsonElement keyElement : entry.getValue().getAsJsonObject().getAsJsonArray("keyframes")) {
                    JsonObject keyframe = keyElement.getAsJsonObject();
                    // Only the first data point of each keyframe is read.
                    JsonObject data = keyframe.getAsJsonArray("data_points").get(0).getAsJsonObject();
                    Vector3f value = new Vector3f(data.get("x").getAsFloat(), data.get("y").getAsFloat(),
                            data.get("z").getAsFloat());
                    channels.computeIfAbsent(keyframe.get("channel").getAsString(), ignored -> new ArrayList<>())
                            .add(new Key(keyframe.get("time").getAsFloat(), value));
                }
                // sample scans keys in list order and expects ascending times, so each channel is
                // sorted here.
                channels.values().forEach(keys -> keys.sort(Comparator.comparingDouble(key -> key.time)));
                tracks.put(entry.getKey(), channels);
            }
            clips.put(name, new Clip(anim.get("length").getAsFloat(),
                    anim.get("loop").getAsString().equals("loop"), tracks));
        }
    }

    /**
     * Reads ralnerex:monsters/<id>.json. orElseThrow throws if the resource is absent, and read
     * failures are rethrown as UncheckedIOException after the reader is closed.
     */
    static DoomMonsterModel load(String id, float height) {
        class_3298 resource = class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60655("ralnerex", "monsters/" + id + ".json"))
                .orElseThrow();
        try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            return new DoomMonsterModel(JsonParser.parseReader(reader).getAsJsonObject(), height);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    // Records each bone's parent and the bone that owns each cube.
    private static void walk(JsonArray array, String parent, Map<String,String> parents,
            Map<String,String> cubeOwners) {
        for (JsonElement element : array) {
            // Objects are bones and are walked recursively with their own uuid as the parent.
            // Plain strings are cube uuids owned by the enclosing bone, or by null at the top
            // level.
            if (element.isJsonObject()) {
                JsonObject bone = element.getAsJsonObject();
                String id = bone.get("uuid").getAsString();
                parents.put(id, parent);
                walk(bone.getAsJsonArray("children"), id, parents, cubeOwners);
            } else {
                cubeOwners.put(element.getAsString(), parent);
            }
        }
    }

    private static Vector3f vec(JsonArray array) {
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    /**
     * Rotates in degrees about origin, applying X, then Y, then Z to a point, and then shifts the
     * result by delta. The matrix is T(delta)·T(origin)·Rz·Ry·Rx·T(-origin).
     */
    private static Matrix4f transform(Vector3f origin, Vector3f rotation, Vector3f delta) {
        float radians = ((float) Math.PI) / 180f;
        return new Matrix4f().translation(delta).translate(origin)
                .rotateZ(rotation.z * radians).rotateY(rotation.y * radians)
                .rotateX(rotation.x * radians).translate(-origin.x, -origin.y, -origin.z);
    }

    /**
     * Missing or empty channels give zero. A time before the first key or after the last holds
     * that key's value. For keys (0,(0,0,0)) and (1,(10,0,0)), time 0.25 gives (2.5,0,0).
     */
    private static Vector3f sample(List<Key> keys, float time) {
        if (keys == null || keys.isEmpty()) return new Vector3f();
        if (time <= keys.getFirst().time) return new Vector3f(keys.getFirst().value);
        for (int index = 1; index < keys.size(); index++) {
            if (time <= keys.get(index).time) {
                Key before = keys.get(index - 1), after = keys.get(index);
                float progress = (time - before.time) / (after.time - before.time);
                return new Vector3f(before.value).lerp(after.value, progress);
            }
        }
        return new Vector3f(keys.getLast().value);
    }

    /**
     * When normalized, the time is a fraction of the clip and is multiplied by its length. Looping
     * clips wrap and others clamp at the end: a looping walk of length 2 at fraction 2.5 samples
     * time 5 % 2 = 1. A missing clip or bone track yields a zero offset.
     */
    private Offset sampleBone(String bone, String animation, float time, boolean normalized) {
        Clip clip = clips.get(animation);
        if (clip == null) return new Offset(new Vector3f(), new Vector3f());
        if (normalized) time *= clip.length;
        time = clip.loop ? time % clip.length : Math.min(time, clip.length);
        Map<String,List<Key>> tracks = clip.tracks.get(bone);
        return tracks == null ? new Offset(new Vector3f(), new Vector3f())
                : new Offset(sample(tracks.get("rotation"), time), sample(tracks.get("position"), time));
    }

    /**
     * A negative attackAge, painAge or deathAge turns that layer off. groundSpeed is the lerp
     * weight from idle toward walk, and age is divided by 20 before the idle clip samples it.
     */
    Map<String,Matrix4f> pose(float age, float walkedDistance, float groundSpeed,
            float attackAge, boolean melee, float painAge, float deathAge) {
        Map<String,Offset> offsets = new HashMap<>();
        for (String bone : bones.keySet()) {
            Offset idle = sampleBone(bone, "idle", age / 20f, false);
            Offset walk = sampleBone(bone, "walk", walkedDistance / stride, true);
            Offset base = idle.blend(walk, groundSpeed);
            // An active attack replaces the idle and walk mix instead of blending with it.
            if (attackAge >= 0f) base = sampleBone(bone, "attack", attackAge, true);
            // Pain is added on top of the base pose, but only while the model is not dying.
            if (painAge >= 0f && deathAge < 0f) {
                Offset hit = sampleBone(bone, "pain", painAge, true);
                base = new Offset(new Vector3f(base.rotation).add(hit.rotation),
                        new Vector3f(base.position).add(hit.position));
            }
            // The death weight reaches full strength at deathAge 0.125; for example, deathAge 0.05
            // blends 40% toward the death pose.
            if (deathAge >= 0f) base = base.blend(sampleBone(bone, "death", deathAge, true),
                    Math.min(1f, deathAge * 8f));
            offsets.put(bone, base);
        }
        Map<String,Matrix4f> matrices = new HashMap<>();
        // The second loop runs after all offsets exist, because boneMatrix reads the offset of a
        // parent that may come later in the order.
        for (String bone : bones.keySet()) boneMatrix(bone, offsets, matrices);
        return matrices;
    }

    /**
     * Memoized recursion builds each parent's matrix first, then multiplies in this bone's rest
     * rotation plus its animated rotation about its origin, shifted by the animated position.
     */
    private Matrix4f boneMatrix(String id, Map<String,Offset> offsets, Map<String,Matrix4f> cache) {
        if (cache.containsKey(id)) return cache.get(id);
        Bone bone = bones.get(id);
        Offset offset = offsets.get(id);
        Matrix4f matrix = bone.parent == null ? new Matrix4f()
                : new Matrix4f(boneMatrix(bone.parent, offsets, cache));
        matrix.mul(transform(bone.origin, new Vector3f(bone.rotation).add(offset.rotation), offset.position));
        cache.put(id, matrix);
        return matrix;
    }

    /**
     * Returns the named bone's posed matrix moved to the bone's pivot. If no bone has that name,
     * it returns a plain translation to fallback.
     */
    Matrix4f socket(Map<String,Matrix4f> pose, String name, Vector3f fallback) {
        for (Bone bone : bones.values()) {
            if (bone.name.equals(name)) return new Matrix4f(pose.get(bone.id)).translate(bone.origin);
        }
        return new Matrix4f().translation(fallback);
    }

    void render(class_4587.class_4665 pose, class_4588 consumer, Map<String,Matrix4f> bonePose,
            int light, int packedColor, boolean hurt) {
        // The overlay is computed once per call and shared by every vertex.
        int overlay = class_4608.method_23624(0f, hurt);
        for (Cube cube : cubes) {
            // A copy is made because mul mutates and the pose matrices are shared across cubes. A
            // top-level cube has no bone and stays in model space.
            Matrix4f matrix = new Matrix4f(cube.bone == null ? new Matrix4f() : bonePose.get(cube.bone)).mul(cube.local);
            Vector3f[] vertices = new Vector3f[8];
            for (int index = 0; index < 8; index++) {
                vertices[index] = matrix.transformPosition(new Vector3f(cube.vertices[index]));
            }
            for (int face = 0; face < 6; face++) {
                int[] indices = INDICES[face];
                // The face normal is the cross product of the edges from corner 0 to corners 1 and
                // 2, taken after posing so it follows the bone rotation.
                Vector3f normal = new Vector3f(vertices[indices[1]]).sub(vertices[indices[0]])
                        .cross(new Vector3f(vertices[indices[2]]).sub(vertices[indices[0]])).normalize();
                float[] uv = cube.uv[face];
                for (int corner = 0; corner < 4; corner++) {
                    consumer.method_61032(pose, vertices[indices[corner]]).method_39415(packedColor)
                            .method_22913(corner < 2 ? uv[0] : uv[2], corner == 0 || corner == 3 ? uv[3] : uv[1])
                            .method_22922(overlay).method_60803(light).method_61959(pose, normal);
                }
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private record Bone(String id, String name, Vector3f origin, Vector3f rotation, String parent) {}
    @Environment(EnvType.CLIENT)
    private record Cube(String bone, Vector3f[] vertices, Matrix4f local, float[][] uv) {}
    @Environment(EnvType.CLIENT)
    private record Key(float time, Vector3f value) {}
    @Environment(EnvType.CLIENT)
    private record Clip(float length, boolean loop, Map<String,Map<String,List<Key>>> tracks) {}

    @Environment(EnvType.CLIENT)
    private record Offset(Vector3f rotation, Vector3f position) {
        Offset blend(Offset other, float amount) {
            // Lerps each vector by amount without clamping it: 0 keeps this offset and 1 gives the
            // other.
            return new Offset(new Vector3f(rotation).lerp(other.rotation, amount),
                    new Vector3f(position).lerp(other.position, amount));
        }
    }
}
