/*
 * Builds the row view for an item; NLevelItem.getView delegates here.
 */
package com.Jalvorix.videosongs.model;

import android.view.View;

public interface NLevelView {
    View getView(NLevelItem item);
}
