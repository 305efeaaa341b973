/*
 * Tests the quick menu that a shift-use on a display entity opens, from the click through to the
 * server entity and the copy `Game.client` returns. The helpers spawn a display from SNBT, open
 * the menu from three blocks away, press its buttons, type into its prompts and submit. Each test
 * joins holding `Game.wand()` and then compares saved NBT, getters and chat on both sides after a
 * tick. The tests cover the buttons each display kind gets, Change Text, Block and Item, Delete
 * with its item-frame drop, the resets and block alignment that keep the centre, the Set Texture
 * input checks, and the reach and rate limits.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.entity.EntityTypes.*;
import static work.yoavtc.displayentitieseditor.Game.MC;
import static work.yoavtc.displayentitieseditor.Game.centre;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import work.yoavtc.displayentitieseditor.client.GizmoController;

class QuickMenuTest {
    /**
     * `M` is the prefix of every chat message these tests expect. `HEAD` is an SNBT fragment that
     * makes an item display hold a player head, the only kind that is offered Set Texture.
     */
    static final String M = "[Display Entities Editor] ", HEAD = ",item:{id:\"minecraft:player_head\",count:1}";
    /**
     * Every menu ends with these buttons in this order, after the kind's own buttons; `menu()`
     * compares the whole ordered list.
     */
    static final List<String> COMMON = List.of("Reset Scale", "Reset Rotation", "Align Position to Block", "Delete", "Close");

    /**
     * The display is always spawned at y 0, and `get()` throws if creation gives an empty
     * Optional. For example, x 10, z 10 and rest `,text:"old"` give
     * `{Pos:[10.0d,0d,10.0d],text:"old"}`.
     */
    static <T extends Display> T make(EntityType<T> type, double x, double z, String rest) throws Exception {
        // `rest` is spliced straight after the Pos list, so it must be empty or begin with a
        // comma.
        CompoundTag tag = TagParser.parseCompoundFully("{Pos:[" + x + "d,0d," + z + "d]" + rest + "}");
        T d = EntityType.create(type, TagValueInput.create(ProblemReporter.DISCARDING, Game.LEVEL.registryAccess(), tag),
                Game.LEVEL, EntitySpawnReason.COMMAND).get();
        Game.LEVEL.addFreshEntity(d);
        Game.tick();
        return d;
    }

    /** Shift + use on the display from 3 blocks away, then the client tick that opens the menu. */
    static void open(Display d) {
        // The eye is placed 3 blocks along +z from the display's centre and aimed back at it.
        Vec3 c = centre(d);
        Game.aim(c.add(0, 0, 3), c);
        MC.frame();
        // Key 225 is held across the whole button-3 press and release, which makes this a
        // shift-use rather than a plain use.
        MC.press(225);
        MC.mouseDown(3, 0, 0);
        MC.frame();
        MC.mouseUp(3);
        MC.release(225);
        MC.tick();
    }

    /**
     * Gives the full NBT without the id, with registry access and with problems discarded. The
     * tests use it to compare a whole entity before and after an action, or the server entity
     * against its client copy.
     */
    static CompoundTag saved(Display d) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, Game.LEVEL.registryAccess());
        d.saveWithoutId(out);
        return out.buildResult();
    }

    /**
     * This submits the prompt; the first test checks that the screen is closed afterwards.
     */
    static void enter(String label, String value) {
        Game.press(label);
        MC.type(value);
        MC.press(40);
        MC.release(40);
    }

    /**
     * The search is typed into the picker, then button 1 is pressed at (121, 51), which `change()`
     * relies on to pick the first icon the search finds.
     */
    static void pick(String label, String search) {
        Game.press(label);
        MC.type(search);
        MC.mouseDown(1, 121, 51);
    }

    @Test
    void shiftClickOpensMenuAndChangeTextReachesServer() throws Exception {
        Game.join(true, Game.wand());
        var d = make(TEXT_DISPLAY, 10, 10, ",text:\"old\"");
        open(d);
        assertTrue(MC.frame().texts.stream().anyMatch(t -> t.text().equals("Display actions")));
        assertNull(GizmoController.selected);
        // The quotes and the backslash check that no escaping or unescaping happens on the way.
        String text = "say \"hi\" \\o/";
        enter("Change Text", text);
        assertNull(MC.screen);
        Game.tick();
        assertEquals(text, d.getText().getString());
        assertEquals(text, Game.client(d).getText().getString());
    }

    static List<String> labels() {
        // Every child of the open screen is cast to Button, and the labels keep the screen's child
        // order.
        return MC.screen.children().stream().map(w -> ((Button) w).getMessage().getString()).toList();
    }

    /** Opens the menu, checks its buttons, goes into each sub-screen and Back, then closes it. */
    static void menu(Display d, String... own) {
        open(d);
        // The kind's own buttons come first, then COMMON. For example, own buttons "Change Item"
        // and "Set Texture" give 7 labels in all.
        List<String> expected = new java.util.ArrayList<>(List.of(own));
        expected.addAll(COMMON);
        assertEquals(expected, labels());
        // Each sub-screen's Back must rebuild exactly the same menu.
        for (String label : own) {
            Game.press(label);
            Game.press("Back");
            assertEquals(expected, labels());
        }
        Game.press("Close");
        assertNull(MC.screen);
    }

    @Test
    void menuButtonsFollowTheKindAndBackRebuildsIt() throws Exception {
        var player = Game.join(true, Game.wand());
        var block = make(BLOCK_DISPLAY, -10, 10, ",block_state:\"minecraft:stone\"");
        menu(block, "Change Block");
        menu(make(ITEM_DISPLAY, -20, 10, ",item:{id:\"minecraft:diamond\",count:1}"), "Change Item");
        menu(make(ITEM_DISPLAY, -30, 10, HEAD), "Change Item", "Set Texture");
        menu(make(TEXT_DISPLAY, -40, 10, ",text:\"t\""), "Change Text");
        Game.tick();
        assertEquals("minecraft:stone", block.getBlockState());
        assertTrue(player.chat.isEmpty());
    }

    /**
     * These are unit quaternions as [x,y,z,w]: Y45 and X45 turn 45° about Y and X, since sin 22.5°
     * = 0.38268343 and cos 22.5° = 0.9238795. NONE is the identity.
     */
    static final String Y45 = "0f,0.38268343f,0f,0.9238795f", X45 = "0.38268343f,0f,0f,0.9238795f", NONE = "0f,0f,0f,1f";

    /**
     * Builds transformation SNBT with the translation fixed at [0.25,0,0] and the given scale,
     * left rotation and right rotation.
     */
    static String tf(String scale, String left, String right) {
        return "{translation:[0.25f,0f,0f],left_rotation:[" + left + "],scale:[" + scale + "],right_rotation:[" + right + "]}";
    }

    /**
     * Sets non-default values for Rotation, Tags and transformation, so `change()` can show that
     * these keys survive a block or item change.
     */
    static final String TF = ",Rotation:[30f,10f],Tags:[\"keep\"],transformation:" + tf("2f,1f,3f", Y45, X45);

    /** Picks the first icon found by the search: only the key changes, on both sides. */
    static void change(Display d, String label, String search, String key) {
        // The snapshot is taken before the menu opens, so it holds every key's old value.
        CompoundTag before = saved(d);
        open(d);
        pick(label, search);
        Game.tick();
        // Only `key` in the snapshot is overwritten with its new value. The whole tag must then
        // match on the server and on the client copy, so a change to any other key fails.
        before.put(key, saved(d).get(key));
        assertEquals(before, saved(d));
        assertEquals(before, saved(Game.client(d)));
    }

    @Test
    void changeBlockAndItemReplaceOnlyTheirKey() throws Exception {
        Game.join(true, Game.wand());
        var b = make(BLOCK_DISPLAY, 10, -30, TF + ",block_state:\"minecraft:stone\"");
        var i = make(ITEM_DISPLAY, 20, -30, TF + HEAD);
        change(b, "Change Block", "tnt", "block_state");
        assertEquals("minecraft:tnt", b.getBlockState());
        change(i, "Change Item", "stick", "item");
        assertTrue(i.getItemStack().is(Items.STICK));
    }

    @Test
    void deleteDropsAFrameForFrameDisplaysAndClearsSelection() throws Exception {
        Game.join(true, Game.wand());
        var framed = make(BLOCK_DISPLAY, 10, -10,
                ",Tags:[\"display_entities_editor.from_frame\"],transformation:" + tf("2f,2f,2f", NONE, NONE));
        var plain = make(TEXT_DISPLAY, 20, -10, ",text:\"x\"");
        // A use press without shift, aimed into the framed display, selects it; opening the menu
        // alone does not, as the first test shows.
        Game.aim(new Vec3(11, 1, -7), new Vec3(11.25, 1, -9));
        MC.frame();
        MC.mouseDown(3, 0, 0);
        MC.frame();
        MC.mouseUp(3);
        open(framed);
        // This lets the test check that Delete also clears the selection.
        assertSame(Game.client(framed), GizmoController.selected);
        Game.press("Delete");
        assertNull(GizmoController.selected);
        open(plain);
        Game.press("Delete");
        Game.tick();
        assertTrue(framed.isRemoved() && plain.isRemoved());
        assertTrue(Game.client(framed) == null && Game.client(plain) == null);
        // The box spans both displays' spots. Exactly one drop, an item frame, shows that the
        // plain display drops nothing.
        List<ItemEntity> drops = Game.LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(0, -5, -15, 30, 5, -5));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Items.ITEM_FRAME));
        // The drop lands exactly on the point the earlier aim pointed at.
        assertEquals(new Vec3(11.25, 1, -9), drops.get(0).position());
    }

    @Test
    void resetsKeepTheCentreAndAlignCentresItInItsBlock() throws Exception {
        Game.join(true, Game.wand());
        var a = make(BLOCK_DISPLAY, 10, 30, TF);
        var b = make(BLOCK_DISPLAY, 20, 30, TF);
        Vec3 ca = centre(a), cb = centre(b);
        open(a);
        Game.press("Reset Scale");
        open(b);
        Game.press("Reset Rotation");
        Game.tick();
        assertEquals(TagParser.parseCompoundFully(tf("1f,1f,1f", Y45, X45)), saved(a).get("transformation"));
        assertEquals(TagParser.parseCompoundFully(tf("2f,1f,3f", NONE, NONE)), saved(b).get("transformation"));
        // After Reset Scale, a keeps its entity yaw and pitch of 30 and 10, while Reset Rotation
        // also zeroes b's.
        assertEquals(List.of(30f, 10f, 0f, 0f), List.of(a.getYRot(), a.getXRot(), b.getYRot(), b.getXRot()));
        assertEquals(0, centre(a).distanceTo(ca), 1e-5);
        assertEquals(0, centre(b).distanceTo(cb), 1e-5);
        assertEquals(saved(b), saved(Game.client(b)));

        open(a);
        Game.press("Align Position to Block");
        Game.tick();
        // This is the centre of the block cell that holds the old centre; for example, a centre x
        // of 10.7 gives floor 10 + 0.5 = 10.5. The scale reset kept the centre at `ca`, so `ca` is
        // still the centre here.
        Vec3 mid = new Vec3(Math.floor(ca.x) + .5, Math.floor(ca.y) + .5, Math.floor(ca.z) + .5);
        assertEquals(0, centre(a).distanceTo(mid), 1e-5);
        assertEquals(saved(a), saved(Game.client(a)));
    }

    static String b64(String s) {
        // Standard Base64 with padding, over UTF-8 bytes.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String texture(Display.ItemDisplay d) {
        // Reads the value of the first property in the head's profile component, so the profile
        // must have at least one property.
        CompoundTag c = d.getItemStack().components.getCompound("minecraft:profile");
        return ((CompoundTag) c.getList("properties").get(0)).getString("value");
    }

    @Test
    void setTextureTakesUrlsAndTextureValuesOnly() throws Exception {
        var player = Game.join(true, Game.wand());
        var head = make(ITEM_DISPLAY, -10, -30, HEAD);
        String url = "https://textures.minecraft.net/texture/ab12";
        open(head);
        enter("Set Texture", url);
        Game.tick();
        assertEquals(b64("{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}"), texture(head));

        // The padding is stripped to show that an unpadded value is accepted and stored exactly as
        // typed.
        String value = b64("{\"textures\":{}}").replace("=", "");
        open(head);
        enter("Set Texture", value);
        Game.tick();
        assertEquals(value, texture(head));

        // Each refused input leaves the last value that was accepted.
        for (String bad : new String[] {"https://example.com/ab12", b64("{\"skin\":1}"), "not a texture"}) {
            open(head);
            enter("Set Texture", bad);
            Game.tick();
            assertEquals(M + "Invalid texture: use the Base64 texture value or a textures.minecraft.net URL.",
                    Game.lastChat(player));
            assertEquals(value, texture(head));
        }

        // The JSON here is 13 + 25,000 + 2 = 25,015 characters, and its Base64 is 4 × ceil(25015 /
        // 3) = 33,356 characters, over 32767.
        String big = b64("{\"textures\":\"" + "a".repeat(25_000) + "\"}");
        open(head);
        enter("Set Texture", big);
        Game.tick();
        assertEquals(M + "That texture value is " + big.length() + " characters; Minecraft itself only"
                + " allows up to 32767, so the head was left unchanged.", Game.lastChat(player));
        assertEquals(value, texture(head));

        // A stale menu: its Change Item to a diamond has not reached the server yet.
        open(head);
        // No tick runs, so the diamond change is still pending when the second menu opens and
        // still offers Set Texture.
        pick("Change Item", "diamond");
        open(head);
        enter("Set Texture", url);
        // The server applies the diamond change first, then checks the item kind when Set Texture
        // arrives, not the kind the menu showed.
        Game.tick();
        assertTrue(head.getItemStack().is(Items.DIAMOND));
        assertEquals(M + "Set Texture only works on player head item displays.", Game.lastChat(player));
    }

    @Test
    void actionsNeedTheDisplayWithin64BlocksAndAtMost20PerSecond() throws Exception {
        var player = Game.join(true, Game.wand());
        var far = make(TEXT_DISPLAY, 0, 65, ",text:\"far\"");
        var near = make(TEXT_DISPLAY, 0, -50, ",text:\"0\"");
        open(far);
        enter("Change Text", "moved");
        // The far one counts too: the 21st action, "20", is dropped.
        for (int n = 1; n <= 20; n++) {
            open(near);
            enter("Change Text", "" + n);
        }
        Game.tick();
        assertEquals("far", far.getText().getString());
        assertEquals("19", near.getText().getString());
        assertTrue(player.chat.isEmpty());
    }
}
