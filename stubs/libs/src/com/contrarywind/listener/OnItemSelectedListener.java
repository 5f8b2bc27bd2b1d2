// Stand-in for Android-PickerView, written for this project from its callers.
package com.contrarywind.listener;

/** Told the index a WheelView settles on after the user moves it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
