// Stands in for the device's render thread, for the start only: in Robolectric's native graphics mode a
// RenderNodeAnimator (a circular reveal) is handed to native code that never runs it, so it never ends.
// This ends it on the main looper once its delay and duration have passed, as a drawn screen would.
package launcher;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FinishingRenderNodeAnimator {
    @RealObject RenderNodeAnimator real;

    @Implementation
    protected void start() {
        Animator animator = reflector(Animator.class, real);
        animator.start();
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (real.isRunning()) animator.onFinished(); }, real.getStartDelay() + real.getDuration());
    }

    @ForType(RenderNodeAnimator.class)
    interface Animator {
        @Direct void start();
        void onFinished();
    }
}
