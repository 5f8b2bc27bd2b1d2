// Stand-in for Android-PickerView, written for this project from its callers.
package com.contrarywind.interfaces;

/** An item that names itself on a wheel. */
public interface IPickerViewData {
    String getPickerViewText();
}
