package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's GUI draw list (not the game): records the text, fills, items and tooltip drawn. */
public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int argb) {
    }

    public final List<Text> texts = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(new int[]{x0, y0, x1, y1, argb});
    }

    /**
     * Records text, position and colour, ignoring font and shadow, which the game draws with.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(new Text(text, x, y, argb));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    /**
     * Records the stack but not its position.
     */
    public void item(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        lines.forEach(l -> tooltip.add(l.getString()));
    }
}
