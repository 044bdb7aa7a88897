/*
 * Defines the run modes and the challenge variants, each with a fixed title and a translation key
 * built from its constant name. It also scales enemy count, health and damage by loop number. A
 * loop of 1 or less adds no scaling, and the SWARM challenge replaces the loop-based extra-enemy
 * rule.
 */
package dev.ralnerex;

public enum RunMode {
  NORMAL("일반 모드"),
  CHALLENGE("챌린지 모드"),
  ENDLESS("무한 모드");

  public final String title;

  RunMode(String title) {
    this.title = title;
  }

  /**
   * The key comes from the lowercased constant name, for example CHALLENGE gives
   * "mode.ralnerex.challenge".
   */
  public net.minecraft.class_5250 titleText() {
    return net.minecraft.class_2561.method_43471(
        "mode.ralnerex." + name().toLowerCase(java.util.Locale.ROOT));
  }

  /**
   * Adds ".description" to the title key; for example, ENDLESS gives
   * "mode.ralnerex.endless.description".
   */
  public net.minecraft.class_5250 descriptionText() {
    return net.minecraft.class_2561.method_43471(
        "mode.ralnerex."
            + name().toLowerCase(java.util.Locale.ROOT)
            + ".description");
  }

  public enum Challenge {
    MELEE_ONLY("근접 전문가", "피스톤 주먹과 돌 절단기만 사용 · E1M1 탈출"),
    GLASS("유리 심장", "최대 체력 10 · 주는 피해 2배 · E1M1 탈출"),
    SWARM("포위망 돌파", "적 수 2배 · 모든 적 처치 후 E1M1 탈출"),
    SPEEDRUN("3분 돌파", "전투 시간 180초 안에 E1M1 탈출 · 증강 선택 시간 제외");

    public final String title;
    public final String description;

    Challenge(String title, String description) {
      this.title = title;
      this.description = description;
    }

    /**
     * The key comes from the lowercased constant, so MELEE_ONLY gives
     * "challenge.ralnerex.melee_only".
     */
    public net.minecraft.class_5250 titleText() {
      return net.minecraft.class_2561.method_43471(
          "challenge.ralnerex." + name().toLowerCase(java.util.Locale.ROOT));
    }

    public net.minecraft.class_5250 descriptionText() {
      return net.minecraft.class_2561.method_43471(
          "challenge.ralnerex."
              + name().toLowerCase(java.util.Locale.ROOT)
              + ".description");
    }
  }

  /**
   * SWARM adds one extra enemy per original enemy, whatever the loop. Other challenges, null
   * included, add 35% per loop after the first: 40 enemies at loop 3 gives ceil(40 × 0.7) = 28.
   * The result is capped at 100,000.
   */
  public static int extraEnemies(int original, int loop, Challenge challenge) {
    return (int)
        Math.min(100_000, Math.ceil(original * (challenge == Challenge.SWARM ? 1.0 : Math.max(0, loop - 1) * 0.35)));
  }

  /**
   * Grows 22% per loop after the first: loop 3 gives 1.44, and loop 1 or less gives 1.0.
   */
  public static double enemyHealth(int loop) {
    return 1.0 + Math.max(0, loop - 1) * 0.22;
  }

  /**
   * Grows 12% per loop after the first, so loop 3 gives 1.24.
   */
  public static double enemyDamage(int loop) {
    return 1.0 + Math.max(0, loop - 1) * 0.12;
  }
}
