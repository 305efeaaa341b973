package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Boots the game once per test JVM (each test class runs in its own) through the stand-in
 * launcher and fabric.mod.json, then acts through the host as a player would.
 */
public final class Game {
    public static final Minecraft MC = Minecraft.getInstance();
    public static final MinecraftServer SERVER;
    public static final ServerLevel LEVEL;

    static {
        try {
            if (System.getProperty("fabric.configDir") == null) {
                System.setProperty("fabric.configDir", Files.createTempDirectory("config").toString());
            }
            KnotClient.boot();
            SERVER = KnotClient.server;
            LEVEL = SERVER.overworld();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {
    }

    public static ItemStack wand() {
        return new ItemStack(Items.BREEZE_ROD);
    }

    /** Connects a new player at the origin holding the stack, and makes the client that player's. */
    public static ServerPlayer join(boolean operator, ItemStack held) {
        ServerPlayer player = KnotClient.connect(operator);
        KnotClient.hold(held);
        tick();
        return player;
    }

    /** One server tick (queued tasks, then entity changes to the client) and one client tick. */
    public static void tick() {
        SERVER.tick();
        MC.tick();
    }

    public static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T client(T entity) {
        return (T) MC.level.getEntity(entity.getId());
    }

    /** World centre of a display's model: a block's middle, the origin otherwise, turned by yaw and pitch. */
    public static Vec3 centre(Display d) {
        float c = d instanceof Display.BlockDisplay ? 0.5f : 0;
        Vector3f v = Display.createTransformation(d.getEntityData()).getMatrixCopy().transformPosition(new Vector3f(c, c, c))
                .rotate(new Quaternionf().rotationYXZ((float) Math.toRadians(-d.getYRot()), (float) Math.toRadians(d.getXRot()), 0));
        return d.position().add(v.x, v.y, v.z);
    }

    /** Puts the camera at the eye, looking at the target. */
    public static void aim(Vec3 eye, Vec3 target) {
        MC.gameRenderer.mainCamera().lookAt(eye, target);
    }

    /** Left-clicks the open screen's button with this label. */
    public static void press(String label) {
        for (AbstractWidget w : MC.screen.children()) {
            if (w instanceof Button b && b.getMessage().getString().equals(label)) {
                MC.mouseDown(1, b.getX() + 1, b.getY() + 1);
                return;
            }
        }
        fail("No button " + label + " on " + MC.screen.getTitle().getString());
    }

    public static String lastChat(ServerPlayer player) {
        return player.chat.isEmpty() ? null : player.chat.get(player.chat.size() - 1);
    }
}
