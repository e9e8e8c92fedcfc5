// Stand-in for NiceSpinner's SpinnerTextFormatter (see NiceSpinner): how an item is shown.
package org.angmarch.views;

import android.text.Spannable;

public interface SpinnerTextFormatter<T> {
    Spannable format(T item);
}
