package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Minecraft's SNBT TagParser (not the game): compounds, lists, quoted and bare
 * strings, and numbers with an optional d/f suffix.
 */
public final class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseCompoundFully(String snbt) throws CommandSyntaxException {
        TagParser p = new TagParser(snbt);
        Tag tag = p.value();
        p.skip();
        if (!(tag instanceof CompoundTag c) || p.i != snbt.length()) {
            throw p.error("Expected a single compound");
        }
        return c;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + i + ": " + s);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private boolean eat(char c) {
        skip();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!eat(c)) throw error("Expected '" + c + "'");
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do {
                skip();
                String key = s.startsWith("\"", i) ? quoted() : bare();
                expect(':');
                c.put(key, value());
            } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            ListTag l = new ListTag();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        // Only double quotes open a quoted string here; a single-quoted one, which Minecraft's
        // SNBT accepts, fails in bare().
        if (s.startsWith("\"", i)) return new StringTag(quoted());
        String word = bare();
        // Bare true and false stay strings here, where Minecraft reads them as bytes.
        if (!word.matches("[-+.0-9].*")) return new StringTag(word);
        String num = "[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?";
        if (word.matches(num + "[fF]")) return new NumericTag(Float.parseFloat(word));
        if (word.matches("[-+]?[0-9]+")) return new NumericTag(Integer.parseInt(word));
        if (word.matches(num + "[dD]?")) return new NumericTag(Double.parseDouble(word));
        // The suffixes b, s and L fail here, though Minecraft reads them as byte, short and long.
        throw error("Bad number '" + word + "'");
    }

    private String bare() throws CommandSyntaxException {
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
        if (start == i) throw error("Expected a value");
        return s.substring(start, i);
    }

    private String quoted() throws CommandSyntaxException {
        StringBuilder b = new StringBuilder();
        for (i++; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                i++;
                return b.toString();
            }
            if (c == '\\' && ++i < s.length()) c = s.charAt(i);
            b.append(c);
        }
        throw error("Unterminated string");
    }
}
