package work.yoavtc.displayentitieseditor.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import work.yoavtc.displayentitieseditor.client.GizmoController;

/** Hands the mouse wheel to the gizmo's nudge when no screen is open, before it changes the hotbar slot. */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void displayEntitiesEditor$onScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (Minecraft.getInstance().screen == null && GizmoController.onScroll(vertical)) {
            ci.cancel();
        }
    }
}
