/*
 * Holds three settings in static fields with defaults: wand item id, the non-operator toggle and
 * line width. load() overlays them from a JSON file in the Fabric config directory. Keys that are
 * missing keep their defaults, and the file is rewritten with the current values whenever it is
 * absent or lacks any of the three keys. Read or parse errors are logged, and any values set
 * before the error are kept. isWand compares an item's full registry id with the stored wand id.
 */
package work.yoavtc.displayentitieseditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class DisplayEntitiesEditorConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static String wandItem = "minecraft:breeze_rod";
    private static boolean allowNonOperators = false;
    public static final float DEFAULT_LINE_WIDTH = 1.5f; // clamped to 0.5-10
    private static float lineWidth = DEFAULT_LINE_WIDTH;

    private DisplayEntitiesEditorConfig() {
    }

    /** Reads config/display_entities_editor.json, writing the defaults if absent or incomplete. */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(DisplayEntitiesEditor.MOD_ID + ".json");
        try {
            if (Files.exists(path)) {
                // An empty file parses to null. Reading is then skipped and the defaults are
                // written back below.
                JsonObject json = GSON.fromJson(Files.readString(path), JsonObject.class);
                if (json != null && json.has("wand_item")) {
                    // A value of the wrong JSON type throws, which the catch below logs. Settings
                    // read before the failing key stay applied.
                    wandItem = normalize(json.get("wand_item").getAsString());
                }
                if (json != null && json.has("allow_non_operators")) {
                    allowNonOperators = json.get("allow_non_operators").getAsBoolean();
                }
                if (json != null && json.has("line_width")) {
                    // Clamped to 0.5 to 10, so 20 becomes 10 and 0.1 becomes 0.5.
                    lineWidth = Math.max(0.5f, Math.min(10f, json.get("line_width").getAsFloat()));
                }
                // The rewrite keeps the values just read. A file holding only wand_item gains the
                // other two keys with their defaults.
                if (json == null || !json.has("wand_item") || !json.has("allow_non_operators")
                        || !json.has("line_width")) {
                    write(path);
                }
            } else {
                write(path);
            }
        } catch (IOException | RuntimeException e) {
            DisplayEntitiesEditor.LOGGER.warn(
                    "Could not read {}, using defaults (wand {}, non-operators {})", path, wandItem, allowNonOperators, e);
        }
    }

    private static void write(Path path) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("wand_item", wandItem);
        json.addProperty("allow_non_operators", allowNonOperators);
        json.addProperty("line_width", lineWidth);
        Files.writeString(path, GSON.toJson(json));
    }

    /**
     * Example: " Breeze_Rod " becomes "minecraft:breeze_rod"; an id that already has a namespace
     * keeps it.
     */
    private static String normalize(String id) {
        id = id.trim().toLowerCase(Locale.ROOT);
        return id.contains(":") ? id : "minecraft:" + id;
    }

    public static boolean allowNonOperators() {
        return allowNonOperators;
    }

    public static void setAllowNonOperators(boolean allow) {
        allowNonOperators = allow;
    }

    public static float lineWidth() {
        return lineWidth;
    }

    public static void setLineWidth(float width) {
        lineWidth = Math.max(0.5f, Math.min(10f, width));
    }

    public static String wandItem() {
        return wandItem;
    }

    public static boolean isWand(ItemStack stack) {
        // An empty stack is never the wand. The comparison uses the full "namespace:path" string,
        // which matches the form normalize produces.
        return !stack.isEmpty()
                && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(wandItem);
    }
}
