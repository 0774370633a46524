package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.view.View;

/**
 * Moves and scales a label view between its anchored place (over the input, full size) and its
 * floating place (above the input, smaller). Subclasses say where the label goes; the four
 * fractions give the point of the label, as a fraction of its width and height, that it scales
 * around in each state. The defaults (all 0) scale around the label's top-left corner.
 */
public abstract class DefaultLabelAnimator<InputWidgetT extends View> implements LabelAnimator<InputWidgetT> {

    /**
     * Size of the floating label relative to the anchored one.
     */
    private static final float FLOATING_SCALE = 0.75f;

    private final float mVerticalAnchorFraction;
    private final float mHorizontalAnchorFraction;
    private final float mVerticalFloatFraction;
    private final float mHorizontalFloatFraction;
    private boolean mAnchored = true;

    public DefaultLabelAnimator() {
        this(0f, 0f, 0f, 0f);
    }

    public DefaultLabelAnimator(float verticalAnchorFraction, float horizontalAnchorFraction,
                                float verticalFloatFraction, float horizontalFloatFraction) {
        mVerticalAnchorFraction = verticalAnchorFraction;
        mHorizontalAnchorFraction = horizontalAnchorFraction;
        mVerticalFloatFraction = verticalFloatFraction;
        mHorizontalFloatFraction = horizontalFloatFraction;
    }

    @Override
    public boolean isAnchored() {
        return mAnchored;
    }

    @Override
    public void setLabelAnchored(InputWidgetT inputWidget, View floatingLabelView, boolean withAnimation) {
        moveLabel(inputWidget, floatingLabelView, true, withAnimation);
    }

    @Override
    public void anchorLabel(InputWidgetT inputWidget, View floatingLabelView) {
        moveLabel(inputWidget, floatingLabelView, true, true);
    }

    @Override
    public void floatLabel(InputWidgetT inputWidget, View floatingLabelView) {
        moveLabel(inputWidget, floatingLabelView, false, true);
    }

    private void moveLabel(InputWidgetT inputWidget, View label, boolean anchored, boolean withAnimation) {
        mAnchored = anchored;
        label.setPivotX(label.getWidth() * (anchored ? mHorizontalAnchorFraction : mHorizontalFloatFraction));
        label.setPivotY(label.getHeight() * (anchored ? mVerticalAnchorFraction : mVerticalFloatFraction));
        float x = getTargetX(inputWidget, label, anchored);
        float y = getTargetY(inputWidget, label, anchored);
        float scale = getTargetScale(inputWidget, label, anchored);
        if (withAnimation) {
            label.animate().x(x).y(y).scaleX(scale).scaleY(scale);
        } else {
            label.setX(x);
            label.setY(y);
            label.setScaleX(scale);
            label.setScaleY(scale);
        }
    }

    /**
     * Left edge of the label, in the coordinates of the input's parent.
     */
    protected abstract float getTargetX(InputWidgetT inputWidget, View floatingLabelView, boolean anchored);

    /**
     * Top edge of the label, in the coordinates of the input's parent.
     */
    protected abstract float getTargetY(InputWidgetT inputWidget, View floatingLabelView, boolean anchored);

    protected float getTargetScale(InputWidgetT inputWidget, View floatingLabelView, boolean anchored) {
        return anchored ? 1f : FLOATING_SCALE;
    }
}
