package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's InputConstants (not the game): the host's set of held keys (SDL scancodes). */
public final class InputConstants {
    /** Keys the host holds down now. */
    public static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }
}
