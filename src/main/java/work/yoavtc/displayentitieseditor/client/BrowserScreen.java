/*
 * Client picker that shows each block with an item form, or each item, as icons in a 12-column
 * grid. A search box narrows the list and the mouse wheel scrolls it by rows. Right-clicking a
 * cell sends its registry id to onPick and closes the screen, while Back shows whatever the back
 * supplier builds. The entry lists are built once per kind and kept in static fields shared by all
 * instances. shown is either that cached list or a filtered copy.
 */
package work.yoavtc.displayentitieseditor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;

/** Searchable, scrollable grid of block or item icons — no SNBT typing required. */
public class BrowserScreen extends Screen {
    /**
     * Pixel size of one square cell; icons are drawn 2 pixels in from its corner.
     */
    private static final int CELL = 20;
    private static final int COLUMNS = 12;

    /**
     * searchText is the id and the hover name joined by a space and lowercased, so one substring
     * test matches either.
     */
    private record Entry(ItemStack stack, String id, String searchText) {}

    /**
     * Built on first use for each kind and then reused for later screens; they are never cleared.
     */
    private static List<Entry> blockEntries;
    private static List<Entry> itemEntries;

    private final CreateDisplayPayload.Kind kind;
    private final Consumer<String> onPick;
    private final Supplier<Screen> back;
    private final List<Entry> all;
    /**
     * May be the same object as all, so it is only ever replaced, never changed in place.
     */
    private List<Entry> shown;

    private EditBox search;
    /**
     * Index of the first grid row on screen, kept between 0 and totalRows minus visibleRows.
     */
    private int scrollRows;
    private int gridX;
    private int gridY;
    private int visibleRows;

    public BrowserScreen(CreateDisplayPayload.Kind kind, Consumer<String> onPick,
                         Supplier<Screen> back) {
        super(Component.literal(kind == CreateDisplayPayload.Kind.BLOCK ? "Choose a block" : "Choose an item"));
        this.onPick = onPick;
        this.back = back;
        this.kind = kind;
        this.all = entries(kind);
        this.shown = all;
    }

    /**
     * A block whose asItem is AIR has no icon and is skipped. The stored id is the block's
     * registry key, not its item's key.
     */
    private static List<Entry> entries(CreateDisplayPayload.Kind kind) {
        if (kind == CreateDisplayPayload.Kind.BLOCK) {
            if (blockEntries == null) {
                List<Entry> list = new ArrayList<>();
                for (Block block : BuiltInRegistries.BLOCK) {
                    Item item = block.asItem();
                    if (item == Items.AIR) continue;
                    list.add(make(new ItemStack(item), BuiltInRegistries.BLOCK.getKey(block).toString()));
                }
                blockEntries = list;
            }
            return blockEntries;
        }
        if (itemEntries == null) {
            List<Entry> list = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) continue;
                list.add(make(new ItemStack(item), BuiltInRegistries.ITEM.getKey(item).toString()));
            }
            itemEntries = list;
        }
        return itemEntries;
    }

    private static Entry make(ItemStack stack, String id) {
        // Example: id "minecraft:stone" with name "Stone" gives "minecraft:stone stone".
        return new Entry(stack, id, (id + " " + stack.getHoverName().getString()).toLowerCase(Locale.ROOT));
    }

    @Override
    protected void init() {
        int gridW = COLUMNS * CELL;
        // The grid is 240 pixels wide; on a 400-pixel-wide screen gridX is 80.
        gridX = (width - gridW) / 2;

        search = new EditBox(font, gridX, 26, gridW, 18, Component.literal("Search"));
        search.setHint(Component.literal("Search..."));
        search.setResponder(this::filter);
        addRenderableWidget(search);
        setInitialFocus(search);

        gridY = 50;
        // Counts the rows that fit between the grid top at 50 and a 34-pixel bottom margin, with
        // at least one. Example: height 240 gives (240 - 50 - 34) / 20 = 7 rows.
        visibleRows = Math.max(1, (height - gridY - 34) / CELL);

        addRenderableWidget(Button.builder(Component.literal("Back"),
                button -> minecraft.setScreenAndShow(back.get()))
                .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    /**
     * Runs on every edit of the search box. An empty query restores the full list. Scrolling is
     * reset because the new list may have fewer rows than the old offset.
     */
    private void filter(String text) {
        String q = text.strip().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            shown = all;
        } else {
            List<Entry> out = new ArrayList<>();
            for (Entry e : all) {
                if (e.searchText().contains(q)) out.add(e);
            }
            shown = out;
        }
        scrollRows = 0;
    }

    private int totalRows() {
        // Ceiling division: 25 entries need (25 + 11) / 12 = 3 rows.
        return (shown.size() + COLUMNS - 1) / COLUMNS;
    }

    /**
     * Maps screen coordinates to an index in shown, or -1 outside the visible grid or past the
     * last entry. Example: mx = gridX + 45 gives column 2.
     */
    private int entryAt(double mx, double my) {
        int col = (int) Math.floor((mx - gridX) / CELL);
        int row = (int) Math.floor((my - gridY) / CELL);
        if (mx < gridX || my < gridY || col < 0 || col >= COLUMNS
                || row < 0 || row >= visibleRows) {
            return -1;
        }
        int index = (row + scrollRows) * COLUMNS + col;
        return index < shown.size() ? index : -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the right button picks; other clicks go to the default handling, which serves the
        // search box and the Back button.
        if (event.button() == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            int index = entryAt(event.x(), event.y());
            if (index >= 0) {
                onPick.accept(shown.get(index).id());
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        int max = Math.max(0, totalRows() - visibleRows);
        // One wheel notch moves one row whatever its size; scrolling up, a positive scrollY,
        // lowers scrollRows.
        scrollRows = Math.max(0, Math.min(max, scrollRows - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.text(font, title, (width - font.width(title)) / 2, 10, 0xFFFFFFFF, true);

        int gridW = COLUMNS * CELL;
        // Dark backing panel 2 pixels larger than the visible grid on each side.
        g.fill(gridX - 2, gridY - 2, gridX + gridW + 2, gridY + visibleRows * CELL + 2, 0xB0000000);

        int hovered = entryAt(mouseX, mouseY);
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                int index = (row + scrollRows) * COLUMNS + col;
                // Ends this row once the list runs out; every later row then stops at its first
                // cell.
                if (index >= shown.size()) break;
                int x = gridX + col * CELL;
                int y = gridY + row * CELL;
                if (index == hovered) {
                    g.fill(x, y, x + CELL, y + CELL, 0x80FFFFFF);
                }
                g.item(shown.get(index).stack(), x + 2, y + 2);
            }
        }
        if (shown.isEmpty()) {
            g.text(font, "No matches", gridX + 4, gridY + 4, 0xFFAAAAAA, true);
        }
        // The tooltip shows the display name with the registry id below it.
        if (hovered >= 0) {
            Entry e = shown.get(hovered);
            g.setComponentTooltipForNextFrame(font,
                    List.of(e.stack().getHoverName(),
                            Component.literal(e.id())), mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
