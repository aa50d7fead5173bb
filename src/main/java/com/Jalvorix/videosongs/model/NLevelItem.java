/*
 * One row of the category tree: it carries its data object, its parent and its expanded, selected
 * and has-children flags, and builds its view by passing itself to the NLevelView it was given, so
 * rows of different levels can look different while sharing this class. Title, category id and
 * ancestor list are set after construction and read through NLevelListItem.
 */
package com.Jalvorix.videosongs.model;

import android.view.View;

import java.util.List;

/**
 * A category row: wraps its data, knows its parent, and gets its view from an NLevelView.
 */
public class NLevelItem implements NLevelListItem {
    private final Object wrappedObject;
    private final NLevelItem parent;
    /**
     * Each getView call goes to this, so the view is rebuilt from the item's current state.
     */
    private final NLevelView nLevelView;
    /**
     * All three flags start false until set.
     */
    private boolean isExpanded;
    private boolean isSelected;
    private boolean hasChild;
    private String title;
    private String catID;
    /**
     * Holds the very list passed to setParentList, not a copy.
     */
    private List<String> parentList;

    public NLevelItem(Object wrappedObject, NLevelItem parent, NLevelView nLevelView) {
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.nLevelView = nLevelView;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }

    @Override
    public NLevelListItem getParent() {
        return parent;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public void toggle() {
        // Flips expansion without touching selection.
        isExpanded = !isExpanded;
    }

    @Override
    public View getView() {
        return nLevelView.getView(this);
    }

    @Override
    public String getCatID() {
        return catID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<String> getParentList() {
        return parentList;
    }

    public void setParentList(List<String> parentList) {
        this.parentList = parentList;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /** true when the item has children. */
    public void setChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    @Override
    public boolean isParent() {
        // Reports only what setChild last stored; an item never given setChild says it has no
        // children.
        return hasChild;
    }
}
