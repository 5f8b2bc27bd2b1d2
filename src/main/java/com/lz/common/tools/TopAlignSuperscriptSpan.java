package com.lz.common.tools;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

/**
 * A superscript span that draws its text at a reduced size and shifts the baseline
 * so that the superscript is aligned towards the top of the original text.
 */
public class TopAlignSuperscriptSpan extends SuperscriptSpan {
	/**
	 * Used to calculate the size of the superscript text. A value of 2
	 * (default) means the superscript will be drawn at half-size.
	 */
	protected int fontScale = 2; // make superscript smaller by this factor

	/**
	 * The ratio of the original text's ascent by which the shift is reduced.
	 * Only values > 0 and < 1 are accepted by the constructor; the default is 0.0f.
	 */
	protected float shiftPercentage = 0.0f;

	TopAlignSuperscriptSpan() {
	}

	public TopAlignSuperscriptSpan(float shiftPercentage) {
		// Values outside (0, 1) are ignored and the shift stays 0.
		if (shiftPercentage > 0 && shiftPercentage < 1) {
			this.shiftPercentage = shiftPercentage;
		}
	}

	/**
	 * The ascent must be read before the size change, or both ascents would be the half-size one.
	 * Example: ascent -40 at full size and -20 at half size; with shift 0 the baseline moves by
	 * -20 (up), with 0.5 by -10. The int cast truncates toward zero.
	 */
	@Override
	public void updateDrawState(TextPaint paint) {

		// save the original text's top.
		float origAscent = paint.ascent();

		// adjust paint size for the superscript text
		paint.setTextSize(paint.getTextSize() / fontScale);

		// Calculate baselineShift from the difference between the original ascent
		// and the superscript paint's ascent (ascent values are negative).
		paint.baselineShift = (int) (paint.baselineShift + origAscent - (origAscent * shiftPercentage) - (paint.getFontMetrics().ascent - (shiftPercentage * paint.getFontMetrics().ascent)));
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same reduced size keeps the measured width equal to the drawn width.
		updateDrawState(paint);
	}
}
