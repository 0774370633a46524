package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.view.View;
import android.widget.TextView;

/**
 * Label animator implementation to handle animation on TextView
 *
 */
public class TextViewLabelAnimator<InputWidgetT extends TextView>
        extends DefaultLabelAnimator<InputWidgetT> {

    public TextViewLabelAnimator() {
        super();
    }

    public TextViewLabelAnimator(float verticalAnchorFraction,
                                 float horizontalAnchorFraction, float verticalFloatFraction,
                                 float horizontalFloatFraction) {
        super(verticalAnchorFraction, horizontalAnchorFraction,
                verticalFloatFraction,
                horizontalFloatFraction);
    }

    @Override
    protected float getTargetX(InputWidgetT textView, View floatingLabelView,
                               boolean anchored) {
        // Starts from the input's left edge in the parent's coordinates, then adds the padding for
        // the current state.
        float targetX = textView.getLeft();
        if (anchored) {
            // When the label is anchored, use the input's compoundPadding instead of padding due
            // to the icon will move the label.
            targetX += textView.getCompoundPaddingLeft();
        } else {
            // When the label is floating up, it should use the input's padding.
            // In this case, floating label will not be affected by the compound drawable in the
            // input.
            targetX += textView.getPaddingLeft();
        }
        return targetX;
    }

    @Override
    protected float getTargetY(InputWidgetT textView, View floatingLabelView,
                               boolean anchored) {
        if (!anchored) {
            // y = top - (floatingLabelSize * animatingScale)
            float targetScale = getTargetScale(textView, floatingLabelView, anchored);
            // Example: top 100, label height 40 and scale 0.5 give 100 - 20 = 80, so the scaled
            // label ends just above the input.
            return textView.getTop() - (targetScale * floatingLabelView.getHeight());
        } else {
            int textViewLineHeight = textView.getLineHeight();
            int textViewLineCount = textView.getLineCount();
            // The anchored label lines up with the first text line. It starts from the content
            // bottom, moves up one label height, then moves up one line height for each extra
            // line. Example: bottom 200, padding 10, label 30 and 3 lines of 20 give 200 - 10 - 30
            // - 40 = 120.
            float targetY = textView.getBottom() - textView.getPaddingBottom()
                    - floatingLabelView.getHeight();
            // A line count of 0 (before layout) or 1 skips the extra-line shift.
            if (textViewLineCount > 1) {
                targetY -= (textViewLineCount - 1) * textViewLineHeight;
            }
            return targetY;
        }
    }
}
