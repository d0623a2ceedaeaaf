/*
 * Fills its bounds with the shape paint's colour through ShapeDrawable, then draws the text in
 * white on top, centred on both axes. One builder object serves as both interface stages, so the
 * config calls and buildRect share one set of fields, which are copied into the drawable when it
 * is built. Sizes that are never set stay -1.
 */
package com.zenlator.urdunews.com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A coloured rectangle with a text centred on it, used as the image of entries without one.
 * Built with builder().beginConfig().fontSize(..).width(..).height(..).endConfig().buildRect(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        // The fill colour goes on ShapeDrawable's own paint, which super.draw uses for the
        // rectangle.
        getPaint().setColor(color);

        // A separate anti-aliased paint keeps the text colour apart from the fill colour.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(builder.fontSize);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is painted first so the text lands on top of it.
        super.draw(canvas);
        Rect bounds = getBounds();
        // The baseline is moved down by half the text's height so the text is centred vertically.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // With ascent -30 and descent 8, the term is (8 - 30) / 2 = -11, so the baseline sits 11
        // px below the centre.
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
    }

    /** -1 (no size set) lets the drawable take the size of its view. */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        // Also -1 unless height() was called on the builder.
        return height;
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRect(String text, int color);
    }

    public interface IConfigBuilder {
        IConfigBuilder fontSize(int size);

        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IShapeBuilder endConfig();
    }

    /**
     * One object plays both builder roles; beginConfig and endConfig just return it, so every
     * stage sees the same fields.
     */
    private static class Builder implements IShapeBuilder, IConfigBuilder {
        /**
         * -1 marks a value that was never set.
         */
        private int fontSize = -1;
        private int width = -1;
        private int height = -1;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            // The drawable copies the sizes when it is built, so later builder calls do not change
            // a drawable already made.
            return new TextDrawable(this, text, color);
        }
    }
}
