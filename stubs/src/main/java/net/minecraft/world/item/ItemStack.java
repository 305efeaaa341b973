package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's ItemStack (not the game): an item, a count and its saved components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    /** The saved "components" compound (e.g. a player head's profile), or null. */
    public CompoundTag components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    /** The name from the id: "breeze_rod" gives "Breeze Rod". */
    public Component getHoverName() {
        return Component.literal(Arrays.stream(BuiltInRegistries.ITEM.getKey(item).path().split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    /** Saved as {id, count, components}. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("id", new StringTag(BuiltInRegistries.ITEM.getKey(item).toString()));
        tag.put("count", new NumericTag(count));
        if (components != null) tag.put("components", components);
        return tag;
    }

    /** An unknown id gives the empty stack. */
    public static ItemStack parse(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.get("count") == null ? 1 : (int) tag.getDouble("count"));
        if (tag.get("components") instanceof CompoundTag c) stack.components = c;
        return stack;
    }
}
