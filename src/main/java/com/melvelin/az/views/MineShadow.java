/*
 * Draws a fixed 200 by 200 pixel rounded square with 75-pixel corner radii and a gray shadow
 * offset 15 pixels right and down with a blur radius of 10.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class MineShadow extends View {

    private Paint mPaint = new Paint();

    public MineShadow(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShadowLayer(10f,15f,15f, Color.GRAY);
        canvas.drawRoundRect(new RectF(0,0,200,200),75,75,mPaint);
    }
}
