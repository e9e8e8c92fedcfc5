// Stand-in for NiceSpinner (org.angmarch.views, com.github.arcadefire:nice-spinner), which is not
// served: a text view showing the selected item (through the selected-text formatter); a tap opens
// a pop-up list of all items (through the spinner-text formatter), one tappable row each.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class NiceSpinner extends AppCompatTextView {
    private List items = new ArrayList();
    private int selectedIndex;
    private SpinnerTextFormatter spinnerTextFormatter = item -> new SpannableString(String.valueOf(item));
    private SpinnerTextFormatter selectedTextFormatter = spinnerTextFormatter;
    private OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDropDown());
    }

    public <T> void attachDataSource(List<T> list) {
        items = list;
        selectedIndex = 0;
        if (!items.isEmpty()) setText(selectedTextFormatter.format(items.get(0)));
    }

    public Object getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void setSpinnerTextFormatter(SpinnerTextFormatter formatter) {
        spinnerTextFormatter = formatter;
    }

    public void setSelectedTextFormatter(SpinnerTextFormatter formatter) {
        selectedTextFormatter = formatter;
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        onSpinnerItemSelectedListener = listener;
    }

    private void showDropDown() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        PopupWindow popup = new PopupWindow(scroll, Math.max(getWidth(), 1), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.BLACK);
            row.setText(spinnerTextFormatter.format(items.get(i)));
            row.setOnClickListener(v -> {
                selectedIndex = position;
                if (onSpinnerItemSelectedListener != null) onSpinnerItemSelectedListener.onItemSelected(this, v, position, position);
                setText(selectedTextFormatter.format(items.get(position)));
                popup.dismiss();
            });
            list.addView(row);
        }
        popup.showAsDropDown(this);
    }
}
