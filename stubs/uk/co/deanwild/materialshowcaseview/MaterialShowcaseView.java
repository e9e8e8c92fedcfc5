// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), which is not served
// here: the tip shows as a dialog after the delay, and with singleUse only once per id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MaterialShowcaseView {
    public static class Builder {
        private final Activity activity;
        private String dismissText, contentText, singleUseId;
        private int delay;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(String text) {
            dismissText = text;
            return this;
        }

        public Builder setContentText(String text) {
            contentText = text;
            return this;
        }

        public Builder setDelay(int millis) {
            delay = millis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            singleUseId = showcaseId;
            return this;
        }

        public void show() {
            SharedPreferences shown = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
            if (singleUseId != null && shown.getBoolean(singleUseId, false)) return;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (activity.isFinishing()) return;
                if (singleUseId != null) shown.edit().putBoolean(singleUseId, true).apply();
                new AlertDialog.Builder(activity).setMessage(contentText).setPositiveButton(dismissText, null).show();
            }, delay);
        }
    }
}
