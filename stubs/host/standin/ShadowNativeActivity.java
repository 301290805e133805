package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Engine stand-in: the native game library is not here, and NativeActivity.onCreate cannot load
 * it under Robolectric. This shadow does what the framework's onCreate does less loading native
 * code: a NativeContentView as content view, then Activity.onCreate.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity nativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Class<?> contentView = Class.forName("android.app.NativeActivity$NativeContentView");
            java.lang.reflect.Constructor<?> constructor = contentView.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            nativeActivity.setContentView((View) constructor.newInstance(nativeActivity));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
