package com.valnelix.org.model;

/**
 * One event tag in the filter: its id, its name, whether the user selected it and whether the
 * current search shows it. Saved as a list in preferences through Gson.
 */
public class FilterTagData {
    int id;
    String tagName;
    boolean selected;
    boolean visible;

    public FilterTagData(int id, String tagName, boolean selected, boolean visible) {
        this.id = id;
        this.tagName = tagName;
        this.selected = selected;
        this.visible = visible;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
