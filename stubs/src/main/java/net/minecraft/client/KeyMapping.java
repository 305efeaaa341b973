package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's KeyMapping (not the game): a named key (SDL scancode) that counts its presses. */
public class KeyMapping {
    /** Mouse button n (SDL: 1 left, 2 middle, 3 right) maps to the code MOUSE + n. */
    public static final int MOUSE = 1000;
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final Category category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key >= 4 && key <= 29 ? String.valueOf((char) ('A' + key - 4)) : switch (key) {
            case 76 -> "Delete";
            case 225 -> "Left Shift";
            case MOUSE + 1 -> "Left Button";
            case MOUSE + 3 -> "Right Button";
            default -> "Key " + key;
        });
    }

    /** The host's key or button goes down or up: every mapping bound to it follows, and a press counts a click. */
    static void set(int key, boolean pressed) {
        for (KeyMapping m : ALL) {
            if (m.key != key) continue;
            if (pressed) m.clicks++;
            m.down = pressed;
        }
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
