/*
 * Joins a game and then checks what startup registered: the payload types with their byte limits
 * in each direction, four key mappings in one category, each with an en_us translation, the HUD
 * element, and the default config file it wrote.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Maps each registered payload id to its maxBytes.
     */
    private static Map<String, Integer> limits(PayloadTypeRegistry<?> registry) {
        return registry.types.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().toString(), e -> e.getValue().maxBytes()));
    }

    @Test
    void bootRegistersPayloadsKeysHudAndWritesDefaultConfig() throws Exception {
        Game.join(true, Game.wand());

        // Only quick_action is registered with a limit above the 32767 of the other two, at
        // 3145792 bytes.
        assertEquals(Map.of("display_entities_editor:transform", 32767,
                "display_entities_editor:quick_action", 3145792,
                "display_entities_editor:create_display", 32767), limits(PayloadTypeRegistry.serverboundPlay()));
        assertEquals(Map.of("display_entities_editor:select", 1048576,
                "display_entities_editor:open_menu", 1048576), limits(PayloadTypeRegistry.clientboundPlay()));

        List<KeyMapping> keys = KeyMappingHelper.REGISTERED;
        // REGISTERED keeps registration order, so this also checks the order of the keys and their
        // default bindings.
        assertEquals(List.of("key.display_entities_editor.cycle_mode=H", "key.display_entities_editor.cycle_nudge=J",
                        "key.display_entities_editor.delete=Delete", "key.display_entities_editor.undo=Z"),
                keys.stream().map(k -> k.getName() + "=" + k.getTranslatedKeyMessage().getString()).toList());
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/display_entities_editor/lang/en_us.json"))).getAsJsonObject();
        for (KeyMapping k : keys) {
            assertEquals("display_entities_editor:main", k.getCategory().id().toString());
            assertTrue(lang.has(k.getName()), k.getName());
        }
        assertTrue(lang.has("key.category.display_entities_editor.main"));

        assertTrue(HudElementRegistry.ELEMENTS.keySet().stream().anyMatch(id -> id.toString().equals("display_entities_editor:hud")));

        // The defaults are a breeze rod as the wand, non-operators not allowed, and a line width
        // of 1.5.
        Path config = FabricLoader.getInstance().getConfigDir().resolve("display_entities_editor.json");
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals("minecraft:breeze_rod", json.get("wand_item").getAsString());
        assertFalse(json.get("allow_non_operators").getAsBoolean());
        assertEquals(1.5, json.get("line_width").getAsDouble());
    }
}
