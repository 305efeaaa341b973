/*
 * Named tags kept in insertion order; typed getters return an empty tag, "" or 0 for a missing or
 * mistyped key.
 */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag (not the game): named tags, in order. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag get(String key) {
        return tags.get(key);
    }

    public void put(String key, Tag value) {
        tags.put(key, value);
    }

    public CompoundTag getCompound(String key) {
        return get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key) {
        return get(key) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(String key) {
        return get(key) instanceof StringTag s ? s.value() : "";
    }

    public double getDouble(String key) {
        return get(key) instanceof NumericTag n ? n.value().doubleValue() : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
