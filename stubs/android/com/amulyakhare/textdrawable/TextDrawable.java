// Stand-in for the TextDrawable library, which no registry here serves: only the members the
// adapters call. It draws the text centred on a rounded rectangle of the given colour.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, int radius) {
        super(new RoundRectShape(radii(radius), null, null));
        this.text = text;
        getPaint().setColor(color);
        // No intrinsic size: an ImageView stretches it to its own bounds.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static float[] radii(int radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return radii;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static class Builder {
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(text, color, radius);
        }
    }
}
