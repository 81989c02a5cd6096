/*
 * Test double for OpenGL ES 1.0: a dynamic proxy routes every GL10 call through record. Two static
 * helpers wait for a GLSurfaceView's render thread and read its renderer by reflection.
 */
package com.oppo.widget;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 that records its calls, hands out texture names 1, 2, ... and keeps loaded matrices and vertices. */
final class RecordingGL {
    /**
     * One entry per call: the name plus its number and boolean arguments. For example,
     * glGenTextures(1, names, 0) logs as glGenTextures 1 0.
     */
    final List<String> calls = new ArrayList<>();
    final List<float[]> matrices = new ArrayList<>();
    final List<float[]> vertices = new ArrayList<>();
    private int mNextTexture = 1;

    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> record(method, args));

    private Object record(Method method, Object[] args) {
        StringBuilder call = new StringBuilder(method.getName());
        // Only the slot at the given offset gets the next name, whatever the count.
        if (method.getName().equals("glGenTextures")) {
            ((int[]) args[1])[(Integer) args[2]] = mNextTexture++;
        }
        // A FloatBuffer first argument is read as 16 floats through a duplicate, so the caller's
        // buffer position does not move.
        if (args != null && args[0] instanceof FloatBuffer) {
            float[] m = new float[16];
            ((FloatBuffer) args[0]).duplicate().get(m);
            matrices.add(m);
        }
        // The fourth argument of glVertexPointer is its data and must be a FloatBuffer. All
        // remaining floats are copied.
        if (method.getName().equals("glVertexPointer")) {
            FloatBuffer b = ((FloatBuffer) args[3]).duplicate();
            vertices.add(new float[b.remaining()]);
            b.get(vertices.get(vertices.size() - 1));
        }
        // The proxy passes null args for methods that take none.
        for (Object a : args == null ? new Object[0] : args) {
            if (a instanceof Number || a instanceof Boolean) {
                call.append(' ').append(a);
            }
        }
        calls.add(call.toString());
        // Int results must not be null, because unboxing null would throw, so every int call
        // answers 0.
        return method.getReturnType() == int.class ? 0 : null;
    }

    /**
     * Matches by prefix, so glEnable also counts glEnableClientState.
     */
    int count(String prefix) {
        return (int) calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    float[] lastMatrix() {
        return matrices.get(matrices.size() - 1);
    }

    /** Waits until the GL thread has run everything queued before. */
    static void drainGLThread(GLSurfaceView view) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        view.queueEvent(latch::countDown);
        // Fails after 10 seconds instead of hanging.
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread did not run");
        }
    }

    static GLSurfaceView.Renderer rendererOf(GLSurfaceView view) throws ReflectiveOperationException {
        // Reads GLSurfaceView's private mRenderer, the field setRenderer fills.
        Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        return (GLSurfaceView.Renderer) f.get(view);
    }
}
