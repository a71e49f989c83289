// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.listener.OnDismissListener): told
// when a picker closes, with the picker.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
