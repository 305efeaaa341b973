package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/**
 * Stand-in for Fabric Loader (not the loader): the config folder (config/ under the working
 * folder, or the folder the system property fabric.configDir names) and loading the mod's
 * entrypoints from fabric.mod.json.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("fabric.configDir", "config"));
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates and calls every "main" entrypoint, then every "client" one; returns their class names. */
    public List<String> loadMods() throws ReflectiveOperationException, IOException {
        JsonObject entrypoints;
        try (Reader in = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        List<String> loaded = new ArrayList<>();
        for (String side : new String[]{"main", "client"}) {
            for (JsonElement e : entrypoints.getAsJsonArray(side)) {
                Object entrypoint = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                if (entrypoint instanceof ModInitializer m) m.onInitialize();
                else ((ClientModInitializer) entrypoint).onInitializeClient();
                loaded.add(side + ": " + e.getAsString());
            }
        }
        return loaded;
    }
}
