/*
 * Draws a circle in the button color centered in the view, then the ImageView's own image centered
 * over it, with a blurred shadow around the circle. Colors come from the cb_buttonColor and
 * cb_shadowColor attributes or from the setters. Geometry is recomputed in onSizeChanged. One
 * paint holds both the fill color and the shadow layer, so each setter edits it in place and
 * invalidates.
 */
package com.talmenix.finger_print;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that paints a filled circle behind its image. The circle's radius is shrunk by 15% to
 * leave room for a blurred shadow.
 */
public class CircleButton extends ImageView {

    /** The extra space for the shadow. **/
    private static float SHADOW_RATIO = 0.15f;

    /** Paint object to fill circle. **/
    private Paint paint;

    /** Center of the button view. **/
    private float centerX, centerY;

    /**
     * Half the shorter side in whole pixels; it is 0 until the first size change, so nothing is
     * drawn before layout.
     */
    private int radius;

    /** Colors for button and shadow. **/
    private int buttonColor = -1;
    private int shadowColor = 0xff888888;

    /**
     * Instantiates a new circle button.
     *
     * @param context
     *            the view context.
     * @param attrs
     *            the view attributes.
     */
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Instantiates a new circle button.
     *
     * @param context
     *            the view context.
     * @param attrs
     *            the view attributes.
     * @param defStyle
     *            the view style.
     */
    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Inits the button attributes.
     *
     * @param context the view context.
     * @param attrs the attributes set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initAttributes(Context context, AttributeSet attrs) {

        // CENTER_INSIDE scales the image down to fit but never up, keeping it inside the circle.
        setScaleType(ScaleType.CENTER_INSIDE);

        // use a software layer for this view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer is set because shadow layers on non-text drawing are not rendered
            // on hardware-accelerated layers.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Anti-aliasing smooths the circle's edge.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleButton);
            // The defaults stay when an attribute is absent, and -1 is opaque white as an ARGB int.
            buttonColor = typedArray.getColor(R.styleable.CircleButton_cb_buttonColor,
                    buttonColor);
            shadowColor = typedArray.getColor(R.styleable.CircleButton_cb_shadowColor,
                    shadowColor);
            // The TypedArray goes back to the shared pool and must not be read after this.
            typedArray.recycle();
        }

        // Pushes the resolved color into the paint and invalidates.
        setButtonColor(buttonColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100×80 view gives radius 40 and a circle of radius 34, with the shadow
        // blurred over the remaining 6 px.
        canvas.drawCircle(centerX, centerY, radius - radius * SHADOW_RATIO, paint);
        // The circle is drawn before super.onDraw so the image lands on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // get the center of the view
        centerX = w / 2;
        // Integer division rounds odd sizes down; a width of 101 centers at 50.
        centerY = h / 2;
        // get the fixed radius
        radius = Math.min(w, h) / 2;

        // Applied again here because the blur depends on radius, which stays 0 until the first
        // size change.
        setShadowColor(shadowColor);
    }

    /**
     * Set the button color.
     *
     * @param newColor button's new color.
     */
    public void setButtonColor(int newColor) {
        // Only the fill color changes; the shadow layer already on the paint stays.
        buttonColor = newColor;
        paint.setColor(buttonColor);
        invalidate();
    }

    /**
     * Set the shadow color.
     *
     * @param newColor shadow's new color.
     */
    public void setShadowColor(int newColor) {
        shadowColor = newColor;
        // The blur is 15% of the circle's radius, e.g. 6 for radius 40. While radius is still 0
        // the layer is removed, and only the color is kept for onSizeChanged.
        paint.setShadowLayer(radius * SHADOW_RATIO, 0, 0, shadowColor);
        invalidate();
    }

    /**
     * Get the button color.
     *
     * @return the button color.
     */
    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * Get the shadow color.
     *
     * @return the shadow color.
     */
    public int getShadowColor() {
        return shadowColor;
    }

}
