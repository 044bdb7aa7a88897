// Stand-in for Minecraft's GoalSelector (class_1355): goals by priority, started (when no running goal
// holds one of their controls), ticked and stopped.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class class_1355 {
    private final Map<Integer, List<class_1352>> goals = new TreeMap<>();
    private final Set<class_1352> running = Collections.newSetFromMap(new IdentityHashMap<>());

    public void method_6277(int priority, class_1352 goal) { goals.computeIfAbsent(priority, p -> new ArrayList<>()).add(goal); }

    /** Stops goals that should not go on, starts those that can, then ticks the running ones. */
    void tick(int age) {
        for (List<class_1352> list : goals.values())
            for (class_1352 goal : list) {
                if (running.contains(goal) && !goal.method_6266()) {
                    running.remove(goal);
                    goal.method_6270();
                } else if (!running.contains(goal) && running.stream().allMatch(other -> Collections.disjoint(other.controls, goal.controls))
                        && goal.method_6264()) {
                    running.add(goal);
                    goal.method_6269();
                }
            }
        for (List<class_1352> list : goals.values())
            for (class_1352 goal : list) if (running.contains(goal) && (goal.method_38846() || age % 2 == 0)) goal.method_6268();
    }
}
