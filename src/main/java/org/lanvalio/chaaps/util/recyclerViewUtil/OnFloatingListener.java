/*
 * Receives clicks on the floating button that RecyclerViewUtil.setFloatingListener wires up.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.View;

public interface OnFloatingListener {

    public void onClick(View v);

}
