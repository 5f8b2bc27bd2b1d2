// Stand-in for Android-PickerView, written for this project from its callers.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/** Three cascading wheels: the second lists the children of the first's item, the third of the second's. */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView w1, w2, w3;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions o) {
        super(o);
        w1 = addWheel(null);
        w2 = addWheel(null);
        w3 = addWheel(null);
        w1.setOnItemSelectedListener(i -> {
            fill2();
            changed();
        });
        w2.setOnItemSelectedListener(i -> {
            fill3();
            changed();
        });
        w3.setOnItemSelectedListener(i -> changed());
    }

    /**
     * Takes all three lists at once; a null second or third list leaves that wheel empty but still
     * shown here, whereas the library hides such a wheel.
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items2 = options2;
        items3 = options3;
        w1.setAdapter(new ArrayWheelAdapter<>(options1));
        w1.setCurrentItem(0);
        fill2();
    }

    private void fill2() {
        w2.setAdapter(new ArrayWheelAdapter<>(at(items2, w1.getCurrentItem())));
        w2.setCurrentItem(0);
        fill3();
    }

    private void fill3() {
        w3.setAdapter(new ArrayWheelAdapter<>(at(at(items3, w1.getCurrentItem()), w2.getCurrentItem())));
        w3.setCurrentItem(0);
    }

    private static <E> List<E> at(List<List<E>> lists, int i) {
        return lists != null && i < lists.size() ? lists.get(i) : Collections.emptyList();
    }

    private void changed() {
        if (options.optionsSelectChangeListener != null)
            options.optionsSelectChangeListener.onOptionsSelectChanged(w1.getCurrentItem(), w2.getCurrentItem(), w3.getCurrentItem());
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null)
            options.optionsSelectListener.onOptionsSelect(w1.getCurrentItem(), w2.getCurrentItem(), w3.getCurrentItem(), v);
    }
}
