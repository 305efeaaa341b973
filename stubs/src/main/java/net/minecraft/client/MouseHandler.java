package net.minecraft.client;

/** Stand-in for Minecraft's MouseHandler (not the game): the mouse is grabbed while no screen is open. */
public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isMouseGrabbed() {
        return minecraft.screen == null;
    }
}
