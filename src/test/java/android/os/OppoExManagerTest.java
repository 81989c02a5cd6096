/*
 * Checks by reflection that the OppoExManager constructor keeps its IOppoExService argument in the
 * private mService field; the empty anonymous implementation compiles only because the interface
 * declares no abstract methods.
 */
package android.os;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class OppoExManagerTest {

    @Test
    public void holdsTheServiceHandleItIsGiven() throws Exception {
        IOppoExService service = new IOppoExService() {
        };
        Field handle = OppoExManager.class.getDeclaredField("mService");
        handle.setAccessible(true);

        assertSame(service, handle.get(new OppoExManager(service)));
    }
}
