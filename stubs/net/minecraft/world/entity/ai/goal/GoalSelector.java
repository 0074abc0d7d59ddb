// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Runs goals by priority (lower first): each tick running goals that may not go on are stopped, a
 * goal that can be used starts unless a running goal of the same or higher priority holds one of its
 * flags (a lower-priority holder is interrupted), and then every running goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(w -> {
            if (!filter.test(w.goal)) return false;
            if (w.running) w.goal.stop();
            return true;
        });
    }

    public List<Goal> getRunningGoals() {
        return goals.stream().filter(w -> w.running).map(w -> w.goal).toList();
    }

    public void tick() {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running && !w.goal.canContinueToUse()) stop(w);
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running || !goals.contains(w) || blocked(w) || !w.goal.canUse()) continue;
            for (WrappedGoal other : goals) {
                if (other.running && other != w && overlaps(other, w)) stop(other);
            }
            w.running = true;
            w.goal.start();
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running) w.goal.tick();
        }
    }

    private boolean blocked(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other.running && overlaps(other, w) && (other.priority <= w.priority || !other.goal.isInterruptable())) return true;
        }
        return false;
    }

    private static boolean overlaps(WrappedGoal a, WrappedGoal b) {
        return a.goal.getFlags().stream().anyMatch(b.goal.getFlags()::contains);
    }

    private static void stop(WrappedGoal w) {
        w.running = false;
        w.goal.stop();
    }

    private static class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
