// Stand-in for the support library's context helpers: hands on to the platform.
package android.support.v4.a;

import android.content.Context;
import android.os.Process;

public class a_2 {
    /** Checks a permission: 0 when granted. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
