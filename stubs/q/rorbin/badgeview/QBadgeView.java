// Stand-in for the badge view (q.rorbin.badgeview.QBadgeView), which is not served here: a small
// number bubble placed next to the view it is bound to.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QBadgeView extends TextView {
    public QBadgeView(Context context) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        setBackground(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth(48);
        setMinHeight(48);
        setVisibility(GONE);
    }

    /** Puts the badge right after the target in the target's parent (once). */
    public QBadgeView bindTarget(View target) {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            parent.addView(this, parent.indexOfChild(target) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public QBadgeView setBadgeNumber(int number) {
        setText(String.valueOf(number));
        setVisibility(number > 0 ? VISIBLE : GONE);
        return this;
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
