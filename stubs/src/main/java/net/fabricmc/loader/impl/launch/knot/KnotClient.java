package net.fabricmc.loader.impl.launch.knot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in launcher (not Fabric Loader's): loads the mod from fabric.mod.json, starts the
 * integrated server and the client, connects one player, runs a tick and a frame, prints what
 * loaded and the chat, and stops the server.
 */
public final class KnotClient {
    public static MinecraftServer server;

    private KnotClient() {
    }

    public static void main(String[] args) throws Exception {
        List<String> loaded = boot();
        ServerPlayer player = connect(true);
        server.tick();
        Minecraft.getInstance().tick();
        Minecraft.getInstance().frame();
        loaded.forEach(e -> System.out.println("Loaded entrypoint " + e));
        PayloadTypeRegistry.serverboundPlay().types.forEach((id, e) ->
                System.out.println("Serverbound payload " + id + " (max " + e.maxBytes() + " bytes)"));
        PayloadTypeRegistry.clientboundPlay().types.forEach((id, e) ->
                System.out.println("Clientbound payload " + id + " (max " + e.maxBytes() + " bytes)"));
        for (KeyMapping k : KeyMappingHelper.REGISTERED) {
            System.out.println("Key mapping " + k.getName() + " = " + k.getTranslatedKeyMessage().getString()
                    + " in " + k.getCategory().id());
        }
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir())) {
            files.forEach(f -> System.out.println("Config file " + f.toAbsolutePath()));
        }
        player.chat.forEach(line -> System.out.println("Chat: " + line));
        server.stop();
        System.out.println("Server stopped");
    }

    /** Loads the mod's entrypoints and starts the server; returns what loaded. */
    public static List<String> boot() throws Exception {
        List<String> loaded = FabricLoader.getInstance().loadMods();
        server = new MinecraftServer();
        return loaded;
    }

    /** Connects a player and makes the client that player's. */
    public static ServerPlayer connect(boolean operator) {
        ServerPlayer player = server.connect(operator);
        Minecraft.getInstance().join(server, player);
        return player;
    }

    /** Puts the stack in the player's main hand, on the server and on the client. */
    public static void hold(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        mc.connection.setItemInHand(InteractionHand.MAIN_HAND, stack);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
