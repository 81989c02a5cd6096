/*
 * The vibrate test puts a local Binder behind an OppoExVibrator, installs that in OppoViewUtil's
 * static mExVibrator, and records each transaction code together with whether a binder rode along.
 * The configuration test derives its expected pixels from the display density, rounding half up.
 * The hooks test drives a FrameLayout through an OppoViewHooks wrapper.
 */
package android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.OppoExVibrator;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** OppoViewUtil's haptic tick, OppoViewConfiguration and OppoViewHooks. */
@RunWith(RobolectricTestRunner.class)
public class OppoViewUtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void vibrateSendsTheTickToTheVibratorOnlyWithSoundEffectsOn() {
        List<String> calls = new ArrayList<String>();
        // enforceInterface throws on a wrong interface token, so a call with any other descriptor
        // fails the test; returning true reports the call as handled.
        Binder vibrator = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("android.os.IOppoExVibrator");
                calls.add(code + ":" + (data.readStrongBinder() != null));
                return true;
            }
        };
        OppoExVibrator exVibrator = new OppoExVibrator();
        ReflectionHelpers.setField(exVibrator, "mRemote", vibrator);
        ReflectionHelpers.setStaticField(OppoViewUtil.class, "mExVibrator", exVibrator);

        // With sound effects not switched on, vibrate sends no transaction.
        OppoViewUtil.vibrate(mContext);
        assertEquals(List.of(), calls);

        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        OppoViewUtil.vibrate(mContext);
        // Exactly one transaction, code 10002, whose payload carries a non-null binder.
        assertEquals(List.of("10002:true"), calls);
    }

    @Test
    public void configurationScalesByDensityAndReadsTheTouchSlop() {
        OppoViewConfiguration configuration = OppoViewConfiguration.get(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // The value is rounded half up; at density 1.5 this gives (int) 75.5 = 75 here and (int)
        // 180.5 = 180 for the overscroll distance.
        assertEquals((int) (50 * density + 0.5f), configuration.getScaledMinimumFlingVelocity());
        assertEquals((int) (120 * density + 0.5f), configuration.getScaledOverscrollDistance());
        assertEquals(mContext.getResources().getDimensionPixelSize(oppo.R.dimen.oppo_touch_slop),
                configuration.getScaledTouchSlop());
        // The same object comes back for the same context, so get caches its result.
        assertTrue(configuration == OppoViewConfiguration.get(mContext));
        assertEquals(500, OppoViewConfiguration.getLongPressTimeout());
    }

    @Test
    public void hooksReadClipToPaddingAndDetachChildren() {
        FrameLayout group = new FrameLayout(mContext);
        group.addView(new android.view.View(mContext));
        OppoViewHooks hooks = new OppoViewHooks(group);
        // The hooks report true only while the group both clips to padding and has nonzero
        // padding: false with no padding, true after a top padding of 10, false again once
        // clipping is off.
        assertFalse(hooks.isClipToPadding());
        group.setPadding(0, 10, 0, 0);
        assertTrue(hooks.isClipToPadding());
        group.setClipToPadding(false);
        assertFalse(hooks.isClipToPadding());

        // Detaching through the hooks removes the group's only child.
        hooks.detachAllViewsFromParent();
        assertEquals(0, group.getChildCount());
    }
}
