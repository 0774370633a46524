/*
 * Declares how a floating label view is moved between an anchored and a floating position relative
 * to an input widget.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.view.View;

public interface LabelAnimator<InputWidgetT extends View> {
    boolean isAnchored();

    void setLabelAnchored(InputWidgetT inputWidget, View floatingLabelView, boolean withAnimation);

    void anchorLabel(InputWidgetT inputWidget, View floatingLabelView);

    void floatLabel(InputWidgetT inputWidget, View floatingLabelView);
}
