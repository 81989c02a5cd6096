/*
 * Plain mutable holder of three floats with no arithmetic of its own.
 */
package com.oppo.model.lib;

/**
 * A point or direction in model space; the fields are read and written directly.
 */
public class Vector3f {
    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the first three elements; a shorter array throws.
     */
    public void set(float[] xyz) {
        x = xyz[0];
        y = xyz[1];
        z = xyz[2];
    }
}
