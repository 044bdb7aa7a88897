/*
 * Defines the selectable upgrades and how a random set of three is offered. Legacy constants carry
 * fixed text, the silver tier and a practically unlimited rank cap. Tuned constants read their
 * name, tier, rank cap, group and numeric parameters from WeaponTuning while the enum initializes.
 * eligible decides whether one augment may be offered given current ownership counts, and
 * rollOffer groups non-legacy candidates into per-tier pools, picks one tier by a schedule or by
 * weights, and returns three shuffled members of that tier.
 */
package dev.ralnerex;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public enum Augment {
    // Legacy augments: fixed title and description, silver tier
    POWER("날카로운 파편", "피해 +20% · 기본 증강 획득 완료 후 성장", class_1802.field_8371),
    HASTE("레드스톤 방아쇠", "발사 간격 -15% · 최저 1틱", class_1802.field_8725),
    VITALITY("철 심장", "최대 체력 +4 · 현재 체력 4 회복", class_1802.field_8523),
    VAMPIRE("영혼 회수", "처치할 때 체력 1 회복", class_1802.field_22016),
    SCAVENGER("화약 수집가", "탄약 습득량 +50%", class_1802.field_8054),
    STRIDE("신속한 발걸음", "이동 속도 +10%", class_1802.field_8153),
    MULTISHOT("갈라지는 탄환", "쇠뇌 탄환 +2", class_1802.field_8399),
    BULWARK("흑요석 갑주", "획득 즉시 흡수 체력 +10", class_1802.field_8281),

    // Tuned augments: name, tier, rank and params come from WeaponTuning
    SPLIT_SHOT(class_1802.field_8399, "좌우로 2발 추가 발사 · 각 탄 피해 60%"),
    LONG_ARM(class_1802.field_8249, "근접마다 피해 4의 충격파 발사(12블록) · 직접 근접 피해 60%"),
    CLOSE_QUARTERS(class_1802.field_8255, "원거리→4블록 원뿔 파동 · 피해 130%, 명중 후 2초간 받는 피해 25% 감소"),
    BLOOD_PRICE(class_1802.field_8725, "부족한 탄약 5개마다 체력 2로 대신 발사 · 체력 4 미만으로는 내려가지 않음"),
    MOMENTUM(class_1802.field_8153, "연속 처치당 이동 +6%·공속 +5%(5중첩) · 3초 후 매초 1중첩 감소"),
    SALVAGE(class_1802.field_8239, "처치 시 현재 탄약 1(강적 3) 회수 · 탄약 줍기 60%, 회복 줍기 75%"),
    OVERDRIVE(class_1802.field_8183, "공격속도 2배 · 공격당 열 8, 과열 시 체력 2 소모·3초 강제 냉각"),
    RICOCHET(class_1802.field_8777, "원거리 공격이 벽에서 1회 반사 · 반사 피해 65%, 속도 85%"),
    CHAIN_LIGHTNING(class_1802.field_27051, "5블록 내 최대 3체로 피해 50% 연쇄(0.4초 간격) · 직접 피해 80%"),
    EXECUTION(class_1802.field_8475, "근접 처치당 근접 피해 +0.25(40중첩) · 최대 체력 4 감소"),
    GLASS_CANNON(class_1802.field_8280, "주는 피해 150% · 받는 피해 140%"),
    VAMPIRIC_EDGE(class_1802.field_8711, "근접 피해의 20% 회복(명중당 최대 3) · 원거리 피해 75%"),
    OMNIDIRECTIONAL(class_1802.field_8450, "1초마다 8방향 탄 추가(피해 35%, 10블록) · 전방 피해 70%"),
    ORBITAL_SAW(class_1802.field_16305, "근접 사용 시 반경 3블록 회전날 3개(0.5초마다 피해 3) · 직접 피해 50%"),
    SINGULARITY(class_1802.field_8634, "원거리→최대 8블록 특이점 · 6블록 내 적 흡인, 피해 140% · 공백 1.5초"),
    FEVER(class_1802.field_8479, "연속 공격당 공속 +4%(20중첩) · 1.5초간 공격하지 않으면 초기화"),
    SOUL_ENGINE(class_1802.field_22016, "작전 중 처치당 피해 +0.5% 누적 · 적 체력 +0.3%·피해 +0.2%도 누적"),
    ECHO(class_1802.field_38746, "0.5초 후 피해 70%로 한 번 재발사 · 추가 탄약 1, 부족하면 생략"),
    REAR_GUARD(class_1802.field_8357, "공격마다 뒤로 피해 60% 복제 공격 · 전방 피해 85%"),
    STATIC_CHARGE(class_1802.field_27022, "5번째 공격마다 피해 200% · 나머지 공격 피해 90%"),
    CORPSE_BURST(class_1802.field_8135, "처치 시 3블록 폭발(피해 4, 최대 6체, 0.5초 쿨) · 1.5블록 내 본인 피해 1"),
    KILL_BARRIER(class_1802.field_8288, "6처치마다 흡수 +4(최대 8)와 3.5블록 밀치기 파동(피해 3, 최대 6체)"),
    AMMO_FRENZY(class_1802.field_8894, "3초 안에 3처치 → 4초간 탄약 소모 없음·공속 +30% · 그동안 받는 피해 125%"),
    STEADY_AIM(class_1802.field_27070, "1초 정지 후 공격 피해 180%+관통 일격(60%, 최대 4체) · 그 외 공격 피해 85%");

    public final String title;
    public final String description;
    public final String group;
    public final class_1792 icon;
    public final Tier tier;
    public final int maxRank;
    public final boolean legacy;
    private final JsonObject params;

    public enum Tier {
        SILVER("실버", -4340017, class_124.field_1080),
        GOLD("골드", -12715, class_124.field_1065),
        PLATINUM("플래티넘", -8984321, class_124.field_1075);

        public final String title;
        public final int color;
        public final class_124 formatting;
        Tier(String title, int color, class_124 formatting) {
            this.title = title;
            this.color = color;
            this.formatting = formatting;
        }

        public class_5250 titleText() {
            return class_2561.method_43471("tier.ralnerex." + name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    /**
     * The legacy constructor uses an empty group, so the group check in eligible never blocks
     * these augments. It also uses empty params, so p falls back to its default of 0.0.
     */
    Augment(String title, String description, class_1792 icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        tier = Tier.SILVER;
        maxRank = 1_000_000;
        legacy = true;
        group = "";
        params = new JsonObject();
    }

    /**
     * This runs during enum initialization, so WeaponTuning must provide a spec for every tuned
     * constant. A missing key or a tier name that matches no Tier constant throws here and fails
     * the whole enum. The tier string is uppercased first, so "gold" resolves to GOLD.
     */
    Augment(class_1792 icon, String description) {
        JsonObject spec = WeaponTuning.augment(name());
        title = spec.get("name").getAsString();
        this.description = description;
        this.icon = icon;
        tier = Tier.valueOf(spec.get("tier").getAsString().toUpperCase(java.util.Locale.ROOT));
        maxRank = spec.get("max_rank").getAsInt();
        legacy = false;
        params = spec.getAsJsonObject("params");
        // A JSON null group means the augment belongs to no group, the same as legacy augments.
        this.group = spec.get("group").isJsonNull() ? "" : spec.get("group").getAsString();
    }

    public double p(String key) {
        return WeaponTuning.value(params, key, 0.0);
    }

    public String translationKey() {
        return "augment.ralnerex." + name().toLowerCase(java.util.Locale.ROOT);
    }

    public class_5250 titleText() {
        return class_2561.method_43471(translationKey());
    }

    public class_5250 descriptionText() {
        return class_2561.method_43471(translationKey() + ".description");
    }

    /**
     * Legacy augments other than POWER, HASTE and VITALITY have no separate summary, so they reuse
     * their description key. Every other augment, including those three, uses the ".summary" key.
     */
    public class_5250 summaryText() {
        return legacy && this != POWER && this != HASTE && this != VITALITY
                ? descriptionText() : class_2561.method_43471(translationKey() + ".summary");
    }

    public boolean eligible(Map<Augment, Integer> owned) {
        // A missing entry counts as rank 0, so an unowned augment passes this check whenever
        // maxRank is positive.
        if (owned.getOrDefault(this, 0) >= maxRank) return false;
        // These two checks use containsKey, so even an entry with count 0 blocks the pairing. The
        // REAR_GUARD and SINGULARITY checks below require a positive count.
        if (this == RICOCHET && (owned.containsKey(CLOSE_QUARTERS) || owned.containsKey(SINGULARITY))) return false;
        if ((this == CLOSE_QUARTERS || this == SINGULARITY) && owned.containsKey(RICOCHET)) return false;
        if (this == REAR_GUARD && owned.getOrDefault(SINGULARITY, 0) > 0) return false;
        if (this == SINGULARITY && owned.getOrDefault(REAR_GUARD, 0) > 0) return false;
        // The augment is blocked when another owned augment with a positive count shares its
        // non-empty group. Its own entry is excluded, so raising its own rank is not blocked.
        return group.isEmpty() || owned.keySet().stream()
                .noneMatch(a -> a != this && a.group.equals(group) && owned.get(a) > 0);
    }

    public static List<Augment> rollOffer(int total, java.util.Random random, Predicate<Augment> eligible) {
        EnumMap<Tier, List<Augment>> pools = new EnumMap<>(Tier.class);
        for (Tier t : Tier.values()) pools.put(t, new ArrayList<>());
        for (Augment a : values()) if (!a.legacy && eligible.test(a)) pools.get(a.tier).add(a);
        List<Augment> silver = pools.get(Tier.SILVER);
        // When fewer than three tuned silvers qualify, the eligible legacy core augments are added
        // so the silver pool can still reach the three it needs.
        if (silver.size() < 3) {
            for (Augment a : new Augment[]{POWER, HASTE, VITALITY}) {
                if (eligible.test(a) && !silver.contains(a)) silver.add(a);
            }
        }
        // total sets a fixed schedule: values 5, 11, 17… request platinum, and 2, 8, 14… request
        // gold. Gold is skipped on the platinum steps, so total 5 does not count as a gold step.
        boolean sixth = total % 6 == 5;
        boolean third = !sixth && total % 3 == 2;
        Tier pick = null;
        if (sixth && pools.get(Tier.PLATINUM).size() >= 3) pick = Tier.PLATINUM;
        else if (third && pools.get(Tier.GOLD).size() >= 3) pick = Tier.GOLD;
        // This weighted draw is also used when the scheduled tier has fewer than three candidates.
        // Only tiers with at least three candidates take part. With all three tiers present the
        // sum is 100, and r=70 leaves 5 after silver and -23 after gold, which picks GOLD.
        if (pick == null) {
            int[] w = {65, 28, 7};
            int sum = 0;
            for (Tier t : Tier.values()) if (pools.get(t).size() >= 3) sum += w[t.ordinal()];
            // When no tier has three candidates, the result is an empty offer.
            if (sum == 0) return List.of();
            int r = random.nextInt(sum);
            for (Tier t : Tier.values()) if (pools.get(t).size() >= 3 && (r -= w[t.ordinal()]) < 0) { pick = t; break; }
        }
        // The picked pool always has at least three entries, so subList(0, 3) cannot fail.
        // List.copyOf returns an unmodifiable list of three distinct augments.
        ArrayList<Augment> chosen = new ArrayList<>(pools.get(pick));
        Collections.shuffle(chosen, random);
        return List.copyOf(chosen.subList(0, 3));
    }
}
