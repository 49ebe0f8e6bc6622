// Stands in for pub.devrel:easypermissions (versions taking support-library Fragments are not served by any registry).
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

/** Minimal runtime-permission helper: check, request, and run @AfterPermissionGranted methods on grant. */
public final class EasyPermissions {
    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null) {
            return false;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions through the fragment; the rationale text is not shown. */
    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... perms) {
        // This stub asks again even when every permission is already granted, while the library
        // then skips the request and runs the annotated methods directly.
        fragment.requestPermissions(perms, requestCode);
    }

    /** When every result is granted, runs each receiver's no-argument methods annotated with this code. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        for (Object receiver : receivers) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length != 0) {
                    // Nothing is there to pass to its parameters.
                    throw new IllegalStateException(method.getName() + " takes parameters: it can't be run after the grant");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    throw new RuntimeException("Could not run " + method.getName(), e);
                }
            }
        }
    }
}
