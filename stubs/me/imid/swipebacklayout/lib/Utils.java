// Stands in for me.imid.swipebacklayout.lib.Utils: makes an activity's window translucent so the
// screen beneath shows while it slides away (Activity.setTranslucent, from API 30 on).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
    }
}
