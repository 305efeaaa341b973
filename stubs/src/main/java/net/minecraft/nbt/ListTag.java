/*
 * Out-of-range or non-numeric entries read as 0.
 */
package net.minecraft.nbt;

import java.util.ArrayList;

/** Stand-in for Minecraft's ListTag (not the game). */
public final class ListTag extends ArrayList<Tag> implements Tag {
    public double getDouble(int i) {
        return i < size() && get(i) instanceof NumericTag n ? n.value().doubleValue() : 0;
    }

    public float getFloat(int i) {
        return (float) getDouble(i);
    }
}
