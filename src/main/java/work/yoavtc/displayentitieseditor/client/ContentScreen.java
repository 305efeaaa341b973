/*
 * Single-field prompt with Confirm and Back buttons; Confirm and the Enter keys both pass the
 * stripped, non-empty input to onConfirm and close the screen. The constructor that takes a kind
 * fills the title and hint from it. The constructor that takes a title and hint caps input at
 * SHORT_ARG, and the full constructor lets the caller set any cap.
 */
package work.yoavtc.displayentitieseditor.client;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;
import work.yoavtc.displayentitieseditor.net.QuickActionPayload;

/** Asks for an item frame's text, block, or item before converting it. */
public class ContentScreen extends Screen {
    private final String hint;
    private final Consumer<String> onConfirm;
    private final Supplier<Screen> back;
    private final int maxLength;
    private EditBox input;

    public ContentScreen(CreateDisplayPayload.Kind kind, Consumer<String> onConfirm,
                         Supplier<Screen> back) {
        this(titleOf(kind), hintOf(kind), onConfirm, back);
    }

    public ContentScreen(String title, String hint, Consumer<String> onConfirm,
                         Supplier<Screen> back) {
        // The default matches the argument cap QuickActions applies to everything except
        // textures.
        this(title, hint, QuickActionPayload.SHORT_ARG, onConfirm, back);
    }

    /**
     * maxLength takes effect only when init configures the text field.
     */
    public ContentScreen(String title, String hint, int maxLength,
                         Consumer<String> onConfirm, Supplier<Screen> back) {
        super(Component.literal(title));
        this.maxLength = maxLength;
        this.hint = hint;
        this.onConfirm = onConfirm;
        this.back = back;
    }

    /**
     * The switch covers each kind, so adding a kind will not compile until a title is added here.
     */
    private static String titleOf(CreateDisplayPayload.Kind kind) {
        return switch (kind) {
            case TEXT -> "Text to display";
            case BLOCK -> "Block to display (e.g. minecraft:tnt)";
            case ITEM -> "Item to display (e.g. minecraft:diamond)";
        };
    }

    private static String hintOf(CreateDisplayPayload.Kind kind) {
        return switch (kind) {
            case TEXT -> "Hello world";
            case BLOCK -> "minecraft:tnt";
            case ITEM -> "minecraft:diamond";
        };
    }

    @Override
    protected void init() {
        int w = 240;
        int x = (width - w) / 2;
        int y = height / 2 - 20;

        input = new EditBox(font, x, y, w, 20, title);
        // The field itself stops typing past the cap, so confirm never sees a longer value.
        input.setMaxLength(maxLength);
        input.setHint(Component.literal(hint));
        addRenderableWidget(input);

        addRenderableWidget(Button.builder(Component.literal("Confirm"), button -> confirm())
                .bounds(x, y + 28, w / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"),
                button -> minecraft.setScreenAndShow(back.get()))
                .bounds(x + w / 2 + 2, y + 28, w / 2 - 2, 20).build());

        setInitialFocus(input);
    }

    /**
     * Blank input does nothing and leaves the screen open; surrounding whitespace is removed
     * before the callback runs.
     */
    private void confirm() {
        String value = input.getValue().strip();
        if (value.isEmpty()) return;
        onConfirm.accept(value);
        onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter and keypad Enter confirm.
        if (event.key() == 40 || event.key() == 88) {
            confirm();
            return true;
        }
        // Other keys fall through to the default screen handling.
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.text(font, title, (width - font.width(title)) / 2, height / 2 - 36, 0xFFFFFFFF, true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
