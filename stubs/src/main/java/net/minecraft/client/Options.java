package net.minecraft.client;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Options (not the game): the vanilla key mappings the mod reads. */
public class Options {
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyMapping.MOUSE + 1, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyMapping.MOUSE + 3, GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, GAMEPLAY);
}
