package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

/** Stand-in for Minecraft's ServerPlayer (not the game): permissions and the chat it was sent. */
public class ServerPlayer extends Player {
    private final PermissionSet permissions;
    /** Every system message sent to this player, in order. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(ServerLevel level, boolean operator) {
        super(level);
        permissions = new PermissionSet(operator ? Set.of(Permissions.COMMANDS_GAMEMASTER) : Set.of());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    /** The player uses a hand on an entity, as when its client right-clicks it. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, new EntityHitResult(entity));
    }
}
