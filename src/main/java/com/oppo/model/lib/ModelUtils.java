/*
 * Holds a shared +Y up vector for look-at camera setup.
 */
package com.oppo.model.lib;

public class ModelUtils {
    /** The camera's up direction. */
    public static final Vector3f UP_DIRECT = new Vector3f(0.0f, 1.0f, 0.0f);
}
