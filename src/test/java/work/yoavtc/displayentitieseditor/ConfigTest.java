/*
 * Checks that the config file is read, cleaned and written back, using a file with a padded wand
 * item and an out-of-range line width. The setup writes that file into a temporary directory and
 * points fabric.configDir at it before Game boots, so the one load at boot reads it. The first
 * test checks the cleaned values in memory and on disk, and that the setters leave the file alone.
 * The second reloads from a broken file and expects a logged warning, the earlier settings kept
 * and the file left as it was.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private static Path file;

    @BeforeAll
    static void bootWithPartialConfig() throws Exception {
        Path dir = Files.createTempDirectory("config");
        file = dir.resolve("display_entities_editor.json");
        // The wand item has spaces and a capital letter, the line width is too large, and
        // allow_non_operators is missing; all three get fixed up on load.
        Files.writeString(file, "{\"wand_item\": \" Stick \", \"line_width\": 25}");
        // The property must be set before Game is first touched, because Game's static setup only
        // makes its own temporary directory when fabric.configDir is unset.
        System.setProperty("fabric.configDir", dir.toString());
        Game.join(true, ItemStack.EMPTY);
    }

    @Test
    void partialFileIsNormalisedClampedAndCompleted() throws Exception {
        assertEquals("minecraft:stick", DisplayEntitiesEditorConfig.wandItem());
        // 25 is clamped down to the upper bound of 10.
        assertEquals(10f, DisplayEntitiesEditorConfig.lineWidth());
        assertFalse(DisplayEntitiesEditorConfig.allowNonOperators());
        assertTrue(DisplayEntitiesEditorConfig.isWand(new ItemStack(Items.STICK)));
        // Game.wand() is a breeze rod, so once the config names a stick, the rod no longer counts
        // as the wand.
        assertFalse(DisplayEntitiesEditorConfig.isWand(Game.wand()));
        assertFalse(DisplayEntitiesEditorConfig.isWand(ItemStack.EMPTY));

        // The file on disk now holds the cleaned values, and the default filled in for
        // allow_non_operators.
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("minecraft:stick", json.get("wand_item").getAsString());
        assertFalse(json.get("allow_non_operators").getAsBoolean());
        assertEquals(10, json.get("line_width").getAsDouble());

        // The setters change memory only.
        DisplayEntitiesEditorConfig.setLineWidth(0.1f);
        DisplayEntitiesEditorConfig.setAllowNonOperators(true);
        assertEquals(0.5f, DisplayEntitiesEditorConfig.lineWidth());
        // Comparing the parsed file with the earlier JSON shows neither setter wrote to disk.
        assertEquals(json, JsonParser.parseString(Files.readString(file)));
    }

    @Test
    void malformedFileLogsAWarningAndKeepsTheSettings() throws Exception {
        Path dir = Files.createTempDirectory("bad");
        Files.writeString(dir.resolve("display_entities_editor.json"), "{\"wand_item\": ");
        System.setProperty("fabric.configDir", dir.toString());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured so the log line can be searched, and restored in finally even if
        // load throws.
        System.setErr(new PrintStream(log, true));
        try {
            DisplayEntitiesEditorConfig.load();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("WARN"), log.toString());
        // The stick comes from the load at boot and survives the failed reload.
        assertEquals("minecraft:stick", DisplayEntitiesEditorConfig.wandItem());
        assertEquals("{\"wand_item\": ", Files.readString(dir.resolve("display_entities_editor.json")));
    }
}
