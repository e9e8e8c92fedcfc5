// Stand-in for the screen-transition helper (transition.animation.screen.util), which is not
// served here: the three transitions the app names, as the platform's own activity animations.
package transition.animation.screen.util;

import android.app.Activity;
import android.content.Context;

public class ScreenTransition {
    /** The next screen slides in from the right. */
    public static void animateForward(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /** A screen fades in as it opens. */
    public static void animateEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Back to the previous screen. */
    public static void animateBack(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
