/*
 * Pairs a city name, fixed at construction, with a selection flag that setSelected can change.
 */
package com.valnelix.org.model;

public class EventFilter {
    String cityName = null;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    boolean selected = false;

    public EventFilter(String cityName,boolean selected) {
        this.cityName = cityName;
        this.selected=selected;
    }

    public String getcityName() {
        return cityName;
    }

}
