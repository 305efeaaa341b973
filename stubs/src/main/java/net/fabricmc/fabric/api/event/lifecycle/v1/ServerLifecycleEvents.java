/*
 * Only SERVER_STOPPING here; Fabric API also has SERVER_STOPPED.
 */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's ServerLifecycleEvents (not the library). */
public final class ServerLifecycleEvents {
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server ->
            listeners.forEach(l -> l.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
