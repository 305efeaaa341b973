package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's EditBox (not the game): typed text up to a max length, told to a responder. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint = Component.literal("");
    private Consumer<String> responder = s -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setMaxLength(int max) { maxLength = max; }
    public String getValue() { return value; }

    /**
     * Appends at the end with no cursor, filtering or deletion; the game's box inserts at its
     * cursor and takes Backspace.
     */
    @Override
    public boolean charTyped(char c) {
        if (value.length() >= maxLength) return false;
        value += c;
        responder.accept(value);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.text(font, value.isEmpty() ? hint.getString() : value, x + 4, y + 6, 0xFFE0E0E0, true);
    }
}
