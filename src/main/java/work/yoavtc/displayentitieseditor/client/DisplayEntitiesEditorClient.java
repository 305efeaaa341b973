/*
 * Client entry point. It registers four key mappings and a tick hook that turns the gizmo on
 * whenever a wand is in either hand and drains queued mode and nudge presses. It adds a render
 * hook that drives GizmoController each frame from the main camera and a HUD layer. It also
 * registers packet receivers that select an entity by id or open the frame-conversion chooser.
 */
package work.yoavtc.displayentitieseditor.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;
import work.yoavtc.displayentitieseditor.DisplayEntitiesEditorConfig;
import work.yoavtc.displayentitieseditor.net.OpenMenuPayload;
import work.yoavtc.displayentitieseditor.net.SelectPayload;

public class DisplayEntitiesEditorClient implements ClientModInitializer {
    /**
     * Groups this mod's keys under one category in the controls menu.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
        DisplayEntitiesEditor.id("main")
    );

    /** Cycles the gizmo mode. */
    static KeyMapping cycleModeKey;

    /** Cycles the nudge step. */
    static KeyMapping cycleNudgeKey;

    /**
     * Registered here but not read in this class.
     */
    static KeyMapping deleteKey;

    static KeyMapping undoKey;

    @Override
    public void onInitializeClient() {
        // The numbers are the default key codes handed to each KeyMapping; players can rebind
        // them.
        cycleModeKey = register("cycle_mode", 11);
        cycleNudgeKey = register("cycle_nudge", 13);
        deleteKey = register("delete", 76);
        undoKey = register("undo", 29);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean holding = client.player != null
                && (DisplayEntitiesEditorConfig.isWand(client.player.getMainHandItem())
                || DisplayEntitiesEditorConfig.isWand(client.player.getOffhandItem()));
            // setActive is called only when the held state changes, once per transition rather
            // than every tick.
            if (holding != GizmoController.active) GizmoController.setActive(holding);

            while (cycleModeKey.consumeClick()) GizmoController.cycleMode();
            while (cycleNudgeKey.consumeClick()) GizmoController.cycleNudge();
        });

        LevelRenderEvents.BEFORE_GIZMOS.register(context ->
            GizmoController.frame(Minecraft.getInstance().gameRenderer.mainCamera()));
        HudElementRegistry.addLast(DisplayEntitiesEditor.id("hud"), GizmoHud::render);

        // Selects on the client whichever entity id the server sends.
        ClientPlayNetworking.registerGlobalReceiver(SelectPayload.TYPE,
            (payload, context) -> GizmoController.selectById(payload.entityId()));

        // The server names the frame; the chooser carries its id into the CreateDisplayPayload it
        // sends later.
        ClientPlayNetworking.registerGlobalReceiver(OpenMenuPayload.TYPE,
            (payload, context) -> context.client().setScreenAndShow(new ChooseTypeScreen(payload.frameId())));
    }

    /**
     * Builds the translation key from the name, for example key.display_entities_editor.undo.
     */
    private static KeyMapping register(String name, int key) {
        return KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.display_entities_editor." + name, key, CATEGORY)
        );
    }
}
