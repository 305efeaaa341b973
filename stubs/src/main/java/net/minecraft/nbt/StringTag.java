package net.minecraft.nbt;

/** Stand-in for Minecraft's StringTag (not the game). */
public record StringTag(String value) implements Tag {
    /** Double-quotes the text, escaping backslashes and double quotes, for SNBT. */
    public static String quoteAndEscape(String raw) {
        return "\"" + raw.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
