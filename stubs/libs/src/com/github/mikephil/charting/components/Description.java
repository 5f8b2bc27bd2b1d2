// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.components;

/** The chart's description; the app only switches it off, and no text is ever drawn. */
public class Description extends ComponentBase {
}
