/*
 * Thin static wrappers that look up child views by id, each typed to the widget it returns. The
 * return type is inferred from the generic findViewById, so an id pointing at a different widget
 * type fails with a ClassCastException at the call site. An id that is not found returns null. One
 * extra helper inflates a layout.
 */
package org.lanvalio.chaaps.util.listUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.lanvalio.chaaps.util.LayoutUtil;

public class ListItemUtil {

    public static TextView getTV(View view, int id) {
        return view.findViewById(id);
    }

    public static ImageView getImgV(View view, int id) {
        return view.findViewById(id);
    }

    public static RoundedImageView getRoundImgV(View view, int id) {
        return view.findViewById(id);
    }


    public static CheckBox getCheckBox(View view, int id) {
        return view.findViewById(id);
    }


    public static FrameLayout getFrameLayout(View view, int id) {
        return view.findViewById(id);
    }

    public static LinearLayout getLinearLayout(View view, int id) {
        return view.findViewById(id);
    }

    public static View getView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The parent is passed only so the inflated root gets its layout params; attachToRoot is
     * false, so the caller must add the returned view itself.
     */
    public static View getInflatedLayout(Context mContext, int id, ViewGroup view) {
        return LayoutUtil.getLayoutInflater(mContext).inflate(id, view, false);
    }

    public static RadioGroup getRadioGp(View view, int id) {
        return view.findViewById(id);
    }

    public static RadioButton getRadioBtn(View view, int id) {
        return view.findViewById(id);
    }

    public static Button getBtn(View view, int id) {

        return view.findViewById(id);
    }
}
