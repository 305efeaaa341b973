package work.yoavtc.displayentitieseditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;

/**
 * Renders an editor's edits to display entities as smooth interpolation.
 * Every applied transformation/move packet tells the display to interpolate
 * over a few ticks. Originals are remembered per entity and restored shortly
 * after the last edit, on disconnect of the last editor, or on server stop.
 */
public final class EditSmoothing {

    /** Interpolation duration applied to an edited display, in ticks. */
    public static final int EDIT_DURATION = 3;

    /** A display is restored ~0.3 s after the last edit from each player. */
    static final long IDLE_MS = 300L;

    /**
     * One entry per edited display: its duration before the first edit, and the last edit time of
     * each player still editing it.
     */
    private static final class State {
        final Display display;
        /**
         * Captured only when the entry is created, so later touches can't overwrite it with
         * EDIT_DURATION.
         */
        final int original;
        final Map<UUID, Long> editors = new HashMap<>();

        State(Display display, int original) {
            this.display = display;
            this.original = original;
        }
    }

    /**
     * Keyed by entity UUID. Each entry holds its display until tick, playerLeft or restoreAll
     * removes it.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    private EditSmoothing() {
    }

    /** Called by authorized incoming packets before the edit is applied. */
    public static void touch(ServerPlayer player, Display display) {
        State state = ACTIVE.get(display.getUUID());
        if (state == null) {
            state = new State(display, display.getPosRotInterpolationDuration());
            ACTIVE.put(display.getUUID(), state);
        }
        state.editors.put(player.getUUID(), System.currentTimeMillis());
        if (display.getPosRotInterpolationDuration() != EDIT_DURATION) {
            display.setPosRotInterpolationDuration(EDIT_DURATION);
        }
    }

    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<State> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            State s = it.next();
            // Editors expire one by one. A display is restored only when none of them edited it
            // within IDLE_MS.
            s.editors.values().removeIf(t -> now - t > IDLE_MS);
            if (s.editors.isEmpty()) {
                restore(s);
                it.remove();
            }
        }
    }

    public static void playerLeft(UUID player) {
        // Restores only the displays this player was the last active editor of.
        Iterator<State> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            State s = it.next();
            s.editors.remove(player);
            if (s.editors.isEmpty()) {
                restore(s);
                it.remove();
            }
        }
    }

    public static void restoreAll() {
        // Restores every display regardless of editor timestamps.
        ACTIVE.values().forEach(EditSmoothing::restore);
        ACTIVE.clear();
    }

    private static void restore(State s) {
        // Only restore if the display still exists and nothing else set the
        // duration in the meantime.
        if (!s.display.isRemoved()
                && s.display.getPosRotInterpolationDuration() == EDIT_DURATION) {
            s.display.setPosRotInterpolationDuration(s.original);
        }
    }

    /** Whether this display is currently mid "smoothing burst". */
    public static boolean isActive(Display display) {
        return ACTIVE.containsKey(display.getUUID());
    }
}
