/*
 * Holds the row views that getView looks up and attaches to each row as its tag.
 */
package org.lanvalio.chaaps.fragments.chat;

import android.widget.TextView;

import com.blure.complexview.ComplexView;

class MessageViewHolder {
    public TextView name;
    public TextView time;
    public ComplexView msgShadowView;
    public ComplexView delShadowView;
    TextView messageBody;
}
