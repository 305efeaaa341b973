/*
 * Converts an item frame into a display entity by clicking it with the wand, going through the
 * client's chooser screens and then through the server's checks. Helpers place frames facing yaw
 * 90, open the chooser with a main-hand click, type text and press Enter, and find the server
 * display by matching the frame's x and z. Choices reach the server only on the next Game.tick, so
 * each test ticks before looking for the display. raw() sends CreateDisplayPayload bytes straight
 * through the registered codec, which is how values the screens never produce are tested. The
 * screen, level, chat log and config are shared by every test in the class, so a setting changed
 * in one test stays changed for the tests that run after it.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import work.yoavtc.displayentitieseditor.client.GizmoController;
import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;

class FrameConversionTest {
    /**
     * Every chat message the server sends starts with this prefix.
     */
    private static final String TAG = "[Display Entities Editor] ";
    private static final String GONE = TAG + "That item frame is gone, occupied or too far away.";
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND, OFF = InteractionHand.OFF_HAND;

    /** A full game's registry fills more rows than the browser shows: 132 blocks, 11 rows. */
    @BeforeAll
    static void moreBlocks() {
        // Registers 8 kinds in 16 colours, 128 blocks, each with an item of the same name.
        // Together with the 4 blocks already registered that gives the 132, which at 12 per row is
        // 11 rows.
        for (String k : "wool carpet concrete terracotta stained_glass candle banner bed".split(" ")) {
            for (String c : ("white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue"
                    + " brown green red black").split(" ")) {
                BuiltInRegistries.BLOCK.register(c + "_" + k, new Block(BuiltInRegistries.ITEM.register(c + "_" + k, new Item())));
            }
        }
    }

    private static ItemFrame frame(double x, double y, double z, float pitch) {
        ItemFrame f = new ItemFrame(Game.LEVEL);
        f.setXRot(pitch);
        // Yaw 90 is carried over to the display, as the first test checks.
        f.setYRot(90);
        return Game.spawn(f, x, y, z);
    }

    /** Right-clicks the frame with the wand in the main hand: the chooser opens. */
    private static ItemFrame open(ServerPlayer p, ItemFrame f) {
        assertEquals(InteractionResult.SUCCESS, p.interactOn(f, MAIN));
        assertEquals("Convert item frame to...", title());
        return f;
    }

    private static String title() {
        return Game.MC.screen == null ? null : Game.MC.screen.getTitle().getString();
    }

    /** Text Display, the text typed, Enter. */
    private static void text(String s) {
        Game.press("Text Display");
        Game.MC.type(s);
        Game.MC.press(40);
        Game.MC.release(40);
    }

    private static String id(ItemStack s) {
        return BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /** The server's display made where the frame was. */
    private static Display at(ItemFrame f) {
        // The lookup ignores y, because floor and ceiling conversions move the display up or down
        // from the frame.
        return (Display) Game.LEVEL.entities().stream().filter(e -> e instanceof Display
                && e.position().x == f.position().x && e.position().z == f.position().z).findFirst().orElse(null);
    }

    /** A CreateDisplayPayload's bytes as a modified client sends them, read by the registered codec. */
    private static void raw(ServerPlayer p, int frameId, int kind, String content) {
        RegistryFriendlyByteBuf b = new RegistryFriendlyByteBuf();
        b.writeVarInt(frameId);
        b.writeVarInt(kind);
        b.writeUtf(content, 512);
        ServerPlayNetworking.receive(Game.SERVER, p, CreateDisplayPayload.CODEC.decode(b));
        // The payload is handled on the server tick, so raw ticks before callers read the chat.
        Game.tick();
    }

    @Test
    void wandClickOnFrameBecomesSelectedTextDisplay() {
        ServerPlayer p = Game.join(true, Game.wand());
        ItemFrame f = open(p, frame(2, 0, 0, 0));
        Game.press("Text Display");
        assertEquals("Text to display", title());
        // Text that is only blanks is refused on the client, so Enter leaves the text screen open.
        Game.MC.type("  ");
        Game.MC.press(40);
        Game.MC.release(40);
        assertEquals("Text to display", title());
        Game.press("Back");
        text("Say \"hi\"");
        assertNull(Game.MC.screen);
        // Until the server ticks, the choice has not been applied and no display exists.
        assertNull(at(f));
        Game.tick();

        Display.TextDisplay d = (Display.TextDisplay) at(f);
        assertEquals("Say \"hi\"", d.getText().getString());
        // A wall frame with pitch 0 keeps its height, here y 0.
        assertEquals(0.0, d.position().y);
        assertEquals(90f, d.getYRot());
        assertTrue(d.entityTags().contains(DisplayEntitiesEditor.FROM_FRAME_TAG));
        assertTrue(f.isRemoved());
        assertNull(Game.client(f));
        // Drawing one frame is enough for the gizmo to select the new display on the client.
        Game.MC.frame();
        assertSame(Game.client(d), GizmoController.selected);
    }

    @Test
    void serverChecksFrameAndValueAgain() {
        ServerPlayer p = Game.join(true, Game.wand());
        // This frame holds an item, the next one is removed, and the third is 13 blocks from the
        // player at the origin. Each is refused with GONE when the choice arrives.
        ItemFrame filled = open(p, frame(0, 0, 3, 0));
        filled.setItem(new ItemStack(Items.DIAMOND));
        text("a");
        ItemFrame gone = open(p, frame(0, 0, -3, 0));
        gone.discard();
        text("a");
        ItemFrame far = open(p, frame(13, 0, 0, 0));
        text("a");
        Game.tick();
        // All three choices queue before this one tick, so the three GONE lines arrive together.
        assertEquals(java.util.List.of(GONE, GONE, GONE), p.chat);
        assertFalse(filled.isRemoved() || far.isRemoved());

        // A frame whose state gives SNBT that does not parse stays in place.
        ItemFrame bad = open(p, frame(0, 0, 5, 0));
        // An infinite yaw makes the frame's state unparsable, and the server reports the typed
        // text as invalid.
        bad.setYRot(Float.NEGATIVE_INFINITY);
        text("b");
        Game.tick();
        assertEquals(TAG + "Invalid value: b", Game.lastChat(p));
        assertFalse(bad.isRemoved());

        // Values the screens never send, from a modified client.
        ItemFrame f = frame(-2, 0, 3, 0);
        // Kind 0 is text, 1 block and 2 item. Blank text, an unknown block and an item id that is
        // not valid are each refused with their own message.
        raw(p, f.getId(), 0, " \t ");
        assertEquals(TAG + "Nothing to display.", Game.lastChat(p));
        raw(p, f.getId(), 1, "bedrock");
        assertEquals(TAG + "Unknown block: bedrock", Game.lastChat(p));
        raw(p, f.getId(), 2, "minecraft:Nope!");
        assertEquals(TAG + "Unknown item: minecraft:Nope!", Game.lastChat(p));
        // None of the three refused payloads made a display, and the frame is still there.
        assertNull(at(f));
        // Kind 4 wraps to BLOCK; the block is stored lower-cased.
        raw(p, f.getId(), 4, "TNT");
        assertEquals("minecraft:tnt", ((Display.BlockDisplay) at(f)).getBlockState());
        // 3 GONE, 1 invalid value and 3 refusals make 7, so the accepted TNT payload sent no chat
        // line.
        assertEquals(7, p.chat.size());
    }

    @Test
    void textAndItemStandUprightOnFloorsAndCeilings() {
        ServerPlayer p = Game.join(true, Game.wand());
        // Pitch -90 is a floor frame and pitch 90 a ceiling frame. Both are turned into upright
        // displays with pitch 0.
        ItemFrame floor = open(p, frame(4, 10, 0, -90));
        text("up");
        ItemFrame ceiling = open(p, frame(-4, 10, 0, 90));
        Game.press("Item Display");
        assertEquals("Choose an item", title());
        Game.MC.type("oak planks");
        // The search "oak planks" leaves exactly one item, which sits in the first slot.
        assertEquals(1, Game.MC.frame().items.size());
        // A button-1 press at (121, 51) picks the first slot, the same spot used in the block
        // browser.
        Game.MC.mouseDown(1, 121, 51);
        Game.tick();

        Display t = at(floor);
        // The floor frame at y 10 gives a text display at 10.25, and the ceiling frame gives an
        // item display at 9.5.
        assertEquals(10.25, t.position().y);
        assertEquals(0f, t.getXRot());
        Display.ItemDisplay i = (Display.ItemDisplay) at(ceiling);
        assertEquals(9.5, i.position().y);
        assertEquals(0f, i.getXRot());
        assertEquals(90f, i.getYRot());
        assertEquals("minecraft:oak_planks", id(i.getItemStack()));
        assertEquals(1, i.getItemStack().getCount());
    }

    @Test
    void browserFiltersScrollsAndPicks() {
        ServerPlayer p = Game.join(true, Game.wand());
        ItemFrame f = open(p, frame(-6, 0, 0, 0));
        Game.press("Block Display");
        assertEquals("Choose a block", title());
        GuiGraphicsExtractor g = Game.MC.frame();
        // 9 visible rows of 12 show 108 of the 132 blocks, starting with stone.
        assertEquals(108, g.items.size());
        assertEquals("minecraft:stone", id(g.items.get(0)));
        // A delta of -3 moves only one row, so the first slot goes from index 0 to 12,
        // light_gray_wool (4 earlier blocks plus colour 8 of wool).
        Game.MC.scroll(200, 100, -3);
        assertEquals("minecraft:light_gray_wool", id(Game.MC.frame().items.get(0)));
        for (int n = 0; n < 3; n++) Game.MC.scroll(200, 100, -1);
        // Scrolling stops at row 2, the last full page: 132 - 24 = 108 items shown, starting at
        // index 24, which is yellow_carpet (4 + 16 wool + colour 4).
        assertEquals(132 - 24, Game.MC.frame().items.size());
        assertEquals("minecraft:yellow_carpet", id(Game.MC.frame().items.get(0)));
        // Three steps up come back to row 0 and no further.
        for (int n = 0; n < 3; n++) Game.MC.scroll(200, 100, 1);
        assertEquals("minecraft:stone", id(Game.MC.frame().items.get(0)));

        Game.MC.scroll(200, 100, -1);
        Game.MC.scroll(200, 100, -1);
        Game.MC.type("glass");
        g = Game.MC.frame();
        // "glass" matches plain glass and the 16 stained glasses, shown from the top even though
        // the list was scrolled down two rows first.
        assertEquals(17, g.items.size());
        assertEquals("minecraft:glass", id(g.items.get(0)));
        // Typing adds to the filter, so "glassx" matches nothing and the empty list shows its
        // message.
        Game.MC.type("x");
        g = Game.MC.frame();
        assertEquals(0, g.items.size());
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("No matches")));

        Game.press("Back");
        assertEquals("Convert item frame to...", title());
        Game.press("Block Display");
        // Coming back through Back resets the scroll, so one step shows light_gray_wool in the
        // first slot again.
        Game.MC.scroll(200, 100, -1);
        // A button-3 press on a slot does not pick it, and the screen stays open.
        Game.MC.mouseDown(3, 121, 51);
        assertEquals("Choose a block", title());
        Game.MC.mouseDown(1, 121, 51);
        assertNull(Game.MC.screen);
        Game.tick();

        Display.BlockDisplay d = (Display.BlockDisplay) at(f);
        assertEquals("minecraft:light_gray_wool", d.getBlockState());
        // The block model is moved by -0.5 on each axis, which centres the block on the frame's
        // position.
        assertEquals(new Vector3f(-0.5f), Display.createTransformation(d.getEntityData()).translation());
        assertTrue(f.isRemoved());
    }

    @Test
    void wandAndPermissionGateTheClickAndThrottleDenials() throws InterruptedException {
        // A non-operator holding a plain stick gets PASS and no screen, since the stick is not the
        // wand.
        ServerPlayer p = Game.join(false, new ItemStack(Items.STICK));
        ItemFrame f = frame(0, 0, 8, 0);
        assertEquals(InteractionResult.PASS, p.interactOn(f, MAIN));
        assertNull(Game.MC.screen);
        // With the wand in the off hand, a main-hand click still passes, because only the hand
        // that holds the wand counts.
        p.setItemInHand(OFF, Game.wand());
        assertEquals(InteractionResult.PASS, p.interactOn(f, MAIN));
        // By default only operators edit; a denial is told at most once per 5 s.
        assertEquals(InteractionResult.SUCCESS, p.interactOn(f, OFF));
        assertEquals(InteractionResult.SUCCESS, p.interactOn(f, OFF));
        assertNull(Game.MC.screen);
        assertEquals(java.util.List.of(TAG + "Editing display entities requires operator permissions (cheats)."), p.chat);
        // Waiting just over 5 s lets the next denial message through, and from here on
        // non-operators are allowed.
        Thread.sleep(5100);
        DisplayEntitiesEditorConfig.setAllowNonOperators(true);
        assertEquals(InteractionResult.SUCCESS, p.interactOn(f, OFF));
        Game.press("Cancel");
        f.setItem(new ItemStack(Items.DIAMOND));
        // A frame that holds an item is not offered for conversion.
        assertEquals(InteractionResult.PASS, p.interactOn(f, OFF));
        f.setItem(ItemStack.EMPTY);

        // The wand is checked again when the choice arrives.
        assertEquals(InteractionResult.SUCCESS, p.interactOn(f, OFF));
        // The wand is removed after the chooser opens, so the server refuses the choice when it
        // arrives.
        p.setItemInHand(OFF, ItemStack.EMPTY);
        text("x");
        Game.tick();
        assertEquals(TAG + "Hold the wand (minecraft:breeze_rod) to edit display entities.", Game.lastChat(p));
        // The denial line and the missing-wand line make 2.
        assertEquals(2, p.chat.size());
        assertFalse(f.isRemoved());
        p.setItemInHand(OFF, Game.wand());

        // 21 choices in one second: the first converts, 19 find the frame gone, the 21st is dropped.
        for (int n = 0; n < 21; n++) {
            // All 21 choices are queued before one tick. The first converts the frame, the next 19
            // find it removed, and the 21st goes over the per-second limit and gets no reply.
            p.interactOn(f, OFF);
            text("x");
        }
        Game.tick();
        assertTrue(f.isRemoved());
        assertEquals(19, p.chat.stream().filter(GONE::equals).count());
        // 2 earlier lines plus 19 GONE make 21, so the dropped choice sent nothing.
        assertEquals(21, p.chat.size());
    }
}
