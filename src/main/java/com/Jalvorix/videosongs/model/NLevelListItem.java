package com.Jalvorix.videosongs.model;

import android.view.View;

import java.util.List;

/**
 * A row of the category tree, as NLevelAdapter shows it.
 */
public interface NLevelListItem {
    NLevelListItem getParent();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    void toggle();

    View getView();

    String getCatID();

    String getTitle();

    List<String> getParentList();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isParent();
}
