/*
 * Lets the player choose what the item frame identified by frameId becomes: text, block or item,
 * or cancel. Text opens a ContentScreen and the other two open a BrowserScreen. Both get a
 * callback that sends a CreateDisplayPayload with the frame id, kind and chosen value, plus a back
 * supplier that rebuilds this chooser.
 */
package work.yoavtc.displayentitieseditor.client;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;

/** Picks the display type an item frame converts into. */
public class ChooseTypeScreen extends Screen {
    private final int frameId;

    public ChooseTypeScreen(int frameId) {
        super(Component.literal("Convert item frame to..."));
        this.frameId = frameId;
    }

    @Override
    protected void init() {
        int w = 160;
        int x = (width - w) / 2;
        // The buttons sit 24 pixels apart, with a wider gap before Cancel.
        int y = height / 2 - 30;
        addRenderableWidget(Button.builder(Component.literal("Text Display"),
                button -> open(CreateDisplayPayload.Kind.TEXT)).bounds(x, y, w, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Block Display"),
                button -> open(CreateDisplayPayload.Kind.BLOCK)).bounds(x, y + 24, w, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Item Display"),
                button -> open(CreateDisplayPayload.Kind.ITEM)).bounds(x, y + 48, w, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                button -> onClose()).bounds(x, y + 76, w, 20).build());
    }

    private void open(CreateDisplayPayload.Kind kind) {
        // Nothing is sent from this screen; the packet goes out only when the next screen confirms
        // or picks a value.
        Consumer<String> create = value ->
            ClientPlayNetworking.send(new CreateDisplayPayload(frameId, kind, value));
        // Back always builds a new chooser for the same frame.
        Supplier<Screen> back = () -> new ChooseTypeScreen(frameId);
        minecraft.setScreenAndShow(kind == CreateDisplayPayload.Kind.TEXT
                ? new ContentScreen(kind, create, back)
                : new BrowserScreen(kind, create, back));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.text(font, title, (width - font.width(title)) / 2, height / 2 - 48, 0xFFFFFFFF, true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
