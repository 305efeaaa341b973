package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's LevelRenderEvents (not the library): the stand-in passes the client as context. */
public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>(listeners -> context ->
            listeners.forEach(l -> l.beforeGizmos(context)));

    private LevelRenderEvents() {
    }

    public interface BeforeGizmos {
        void beforeGizmos(Minecraft context);
    }
}
