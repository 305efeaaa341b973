package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's client (not the game): the player, level, screen, key state and a task
 * queue. The host ticks it, draws frames (recording what was drawn) and feeds it input.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    /** The server-side player whose connection this client is. */
    public ServerPlayer connection;
    private MinecraftServer server;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Joins the server as the player, with a level that copies the server's entities. */
    public void join(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        connection = player;
        if (level == null) level = new ClientLevel();
        this.player = new LocalPlayer(level);
        level.sync(server.overworld());
    }

    /** Shows the screen at the GUI size, or closes the open one when null. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Queues the task for the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws a frame: the level's gizmos, then the HUD and the open screen. */
    public GuiGraphicsExtractor frame() {
        Gizmos.EMITTED.clear();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(this);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        HudElementRegistry.ELEMENTS.values().forEach(e -> e.render(g, DeltaTracker.ZERO));
        if (screen != null) screen.extractRenderState(g, 0, 0, 0);
        return g;
    }

    /** A key (SDL scancode) goes down: to the open screen, else to the key mappings. */
    public void press(int key) {
        InputConstants.HELD.add(key);
        if (screen != null) screen.keyPressed(new KeyEvent(key));
        else KeyMapping.set(key, true);
    }

    public void release(int key) {
        InputConstants.HELD.remove(key);
        KeyMapping.set(key, false);
    }

    /** A mouse button (SDL: 1 left, 2 middle, 3 right) goes down at a GUI point: to the open screen, else to the key mappings. */
    public void mouseDown(int button, double x, double y) {
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        else KeyMapping.set(KeyMapping.MOUSE + button, true);
    }

    public void mouseUp(int button) {
        KeyMapping.set(KeyMapping.MOUSE + button, false);
    }

    /** The wheel turns over the open screen. */
    public void scroll(double x, double y, double amount) {
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    /** Text typed into the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) screen.charTyped(c);
    }
}
