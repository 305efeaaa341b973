/*
 * Shows a column of action buttons for one display entity. It stores only the entity's id, its
 * content kind and whether it is a player head, all taken when the screen is built. Each action
 * button sends a QuickActionPayload for that id and then closes the menu. The change and texture
 * buttons first open a sub-screen whose callback performs the send; the same sub-screen gets a
 * supplier that rebuilds this menu from the id. Delete also clears the gizmo controller's
 * selection when it points at this entity.
 */
package work.yoavtc.displayentitieseditor.client;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;
import work.yoavtc.displayentitieseditor.net.QuickActionPayload;

/**
 * Shift+Click context menu for a display entity. Options match the entity's type: each display
 * gets a "change ..." button for its content, player heads also get a texture button; all
 * display types get scale/rotation resets, an align button and delete. Any action applies and
 * closes the menu.
 */
public class QuickMenuScreen extends Screen {
    /**
     * Only the id is kept; it is used for every payload and to look the entity up again when
     * returning.
     */
    private final int entityId;
    private final CreateDisplayPayload.Kind kind;
    private final boolean playerHead;

    public QuickMenuScreen(Display display) {
        super(Component.literal("Display actions"));
        this.entityId = display.getId();
        // True only for item displays holding a player head. It adds the texture button and shifts
        // the layout.
        this.playerHead = display instanceof Display.ItemDisplay item
                && item.getItemStack().is(Items.PLAYER_HEAD);
        // Block displays map to BLOCK and item displays to ITEM; any other display is treated as
        // TEXT.
        this.kind = display instanceof Display.BlockDisplay
                ? CreateDisplayPayload.Kind.BLOCK
                : display instanceof Display.ItemDisplay
                        ? CreateDisplayPayload.Kind.ITEM
                        : CreateDisplayPayload.Kind.TEXT;
    }

    /**
     * Sends the action with an empty arg, then closes this screen.
     */
    private void send(QuickActionPayload.Action action) {
        ClientPlayNetworking.send(new QuickActionPayload(entityId, action));
        onClose();
    }

    private void send(QuickActionPayload.Action action, String arg) {
        ClientPlayNetworking.send(new QuickActionPayload(entityId, action, arg));
        onClose();
    }

    /**
     * Builds a 180×20 button centred horizontally. For example, a width of 400 gives x = 110.
     */
    private Button button(String label, int y, Runnable run) {
        return Button.builder(Component.literal(label), b -> run.run())
                .bounds((width - 180) / 2, y, 180, 20)
                .build();
    }

    @Override
    protected void init() {
        // Taller when showing the head-texture button
        int y = height / 2 - (playerHead ? 92 : 80);
        // The sub-screen returns to this menu, rebuilt from the entity id if the entity still exists
        Supplier<Screen> back = () -> {
            // The level may be null, for example after leaving the world, and then there is
            // nothing to look up.
            ClientLevel level = minecraft.level;
            if (level != null) {
                Entity entity = level.getEntity(entityId);
                if (entity instanceof Display d) {
                    return new QuickMenuScreen(d);
                }
            }
            // Null is returned when the entity is gone or is no longer a display.
            return null;
        };
        // The kind covers all three enum values, so exactly one change button is added at the
        // first row.
        switch (kind) {
            case BLOCK -> addRenderableWidget(button("Change Block", y, () ->
                    minecraft.setScreenAndShow(new BrowserScreen(CreateDisplayPayload.Kind.BLOCK,
                            id -> send(QuickActionPayload.Action.SET_BLOCK, id), back))));
            case ITEM -> addRenderableWidget(button("Change Item", y, () ->
                    minecraft.setScreenAndShow(new BrowserScreen(CreateDisplayPayload.Kind.ITEM,
                            id -> send(QuickActionPayload.Action.SET_ITEM, id), back))));
            case TEXT -> addRenderableWidget(button("Change Text", y, () ->
                    minecraft.setScreenAndShow(new ContentScreen(CreateDisplayPayload.Kind.TEXT,
                            text -> send(QuickActionPayload.Action.SET_TEXT, text), back))));
        }
        // Rows step 24 pixels: a 20-pixel button plus a 4-pixel gap. A player head takes one extra
        // row, which moves the later buttons down by 24.
        int row = 24;
        if (playerHead) {
            // The input cap equals the wire limit, so any accepted value fits it.
            addRenderableWidget(button("Set Texture", y + row, () ->
                    minecraft.setScreenAndShow(new ContentScreen(
                            "Head texture (Base64 value or textures.minecraft.net URL)",
                            "eyJ0ZXh0dXJlcyI6...", QuickActionPayload.MAX_ARG,
                            value -> send(QuickActionPayload.Action.SET_TEXTURE, value), back))));
            row += 24;
        }
        addRenderableWidget(button("Reset Scale", y + row,
                () -> send(QuickActionPayload.Action.RESET_SCALE)));
        addRenderableWidget(button("Reset Rotation", y + row + 24,
                () -> send(QuickActionPayload.Action.RESET_ROTATION)));
        addRenderableWidget(button("Align Position to Block", y + row + 48,
                () -> send(QuickActionPayload.Action.ALIGN_TO_BLOCK)));
        addRenderableWidget(button("Delete", y + row + 72, () -> {
            // The selection is cleared before the delete is sent, so the gizmo no longer holds the
            // entity being removed.
            if (GizmoController.selected != null && GizmoController.selected.getId() == entityId) {
                GizmoController.selected = null;
            }
            send(QuickActionPayload.Action.DELETE);
        }));
        // Close sits 28 pixels below Delete rather than 24, which sets it slightly apart.
        addRenderableWidget(button("Close", y + row + 100, this::onClose));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Recomputes the same top y as init, so the title is drawn 14 pixels above the first
        // button.
        int y = height / 2 - (playerHead ? 92 : 80);
        g.text(font, title, (width - font.width(title)) / 2, y - 14, 0xFFFFFFFF, true);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the menu is open.
        return false;
    }
}
