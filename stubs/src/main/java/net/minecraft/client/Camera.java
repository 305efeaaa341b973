package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** Stand-in for Minecraft's Camera (not the game): a position and a rotation, set by the host. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() {
        return position;
    }

    /** The rotation that turns (0, 0, -1) into the view direction. */
    public Quaternionfc rotation() {
        return rotation;
    }

    /** Puts the camera at the eye and turns it towards the target. */
    public void lookAt(Vec3 eye, Vec3 target) {
        position = eye;
        Vec3 d = target.subtract(eye);
        rotation.rotationTo(new Vector3f(0, 0, -1), new Vector3f((float) d.x, (float) d.y, (float) d.z));
    }
}
