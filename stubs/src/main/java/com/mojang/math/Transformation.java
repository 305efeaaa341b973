package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Stand-in for Minecraft's Transformation (not the game): translation x left x scale x right. */
public final class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;
    private final Matrix4f matrix;

    /**
     * A null argument throws here, unlike Minecraft's Transformation, which takes null as the
     * identity for that part.
     */
    public Transformation(Vector3fc translation, Quaternionfc leftRotation, Vector3fc scale, Quaternionfc rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
        matrix = new Matrix4f().translation(translation).rotate(leftRotation).scale(scale).rotate(rightRotation);
    }

    public static Transformation identity() {
        return new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    }

    public Vector3fc translation() { return translation; }
    public Quaternionfc leftRotation() { return leftRotation; }
    public Vector3fc scale() { return scale; }
    public Quaternionfc rightRotation() { return rightRotation; }
    public Matrix4fc getMatrix() { return matrix; }
    public Matrix4f getMatrixCopy() { return new Matrix4f(matrix); }
}
