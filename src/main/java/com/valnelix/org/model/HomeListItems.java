/*
 * Holds one event's data: many text fields, long values such as startdate and end_date, two Double
 * coordinates and an int selection value. The long constructor fills every field and logs the
 * tags. The empty constructor leaves Strings null, longs 0 and coordinates 0.0, after which only
 * the name, ID, start and end values, location, short description and tags can be set. The
 * selection value can be changed on any instance through setSelected.
 */
package com.valnelix.org.model;

import android.util.Log;

public class HomeListItems {
    String eventid;
    String name = null;
    String organizer;
    long created_on = 0;
    long startdate = 0;
    long end_date = 0;
    String location = null;
    /**
     * Boxed Double defaulting to 0.0; the full constructor stores whatever it is given, so a null
     * argument makes getLat or getLng return null.
     */
    Double lat = 0.0, lng = 0.0;
    long registration_last_date = 0;
    String short_Desc;
    String long_Desc;
    String registerLink;
    String link;
    String eventStatus;
    String image;
    String createdBy;
    String Convenor;
    String Co_convenor;
    String Maximum_Delegates;
    String Course_fees;
    String Faculty;
    String Pre_requisites;
    String identifiers;
    String tags;
    String ConvenorNo, Co_convenor_no, Speakers;
    /**
     * An int, not a boolean; it is read through getIsSelected and written through setSelected.
     */
    int selected;


    public HomeListItems() {

    }

    /**
     * Only selected is set; all other fields keep their defaults, for example lat 0.0 and every
     * String null.
     */
    public HomeListItems(int selected) {
        this.selected = selected;
    }

    /**
     * Parameter order differs from field order: ConvenorNo follows Convenor, Co_convenor_no
     * follows Co_convenor, speakers precedes Maximum_Delegates, and link comes last after
     * selected, so positional arguments must follow this signature.
     */
    public HomeListItems(String eventid, String name, String organizer, long created_on, long startdate, long end_date, String location, Double lat, Double lng, long registration_last_date, String short_Desc, String long_Desc, String registerLink, String eventStatus, String image, String createdBy, String Convenor, String ConvenorNo, String Co_convenor, String Co_convenor_no, String speakers, String Maximum_Delegates, String Course_fees, String Faculty, String Pre_requisites, String identifiers, String tags, int selected, String link) {
        this.eventid = eventid;
        this.name = name;
        this.organizer = organizer;
        this.created_on = created_on;
        this.startdate = startdate;
        this.end_date = end_date;
        this.location = location;
        this.lat = lat;
        this.lng = lng;
        this.registration_last_date = registration_last_date;
        this.short_Desc = short_Desc;
        this.long_Desc = long_Desc;
        this.registerLink = registerLink;
        this.link = link;
        this.eventStatus = eventStatus;
        this.image = image;
        this.createdBy = createdBy;
        this.Convenor = Convenor;
        this.Co_convenor = Co_convenor;
        this.Maximum_Delegates = Maximum_Delegates;
        this.Course_fees = Course_fees;
        this.Faculty = Faculty;
        this.Pre_requisites = Pre_requisites;
        this.identifiers = identifiers;
        this.tags = tags;
        this.ConvenorNo = ConvenorNo;
        this.Co_convenor_no = Co_convenor_no;
        this.Speakers = speakers;
        this.selected = selected;
        // Concatenating with an empty string turns a null tags value into the text null, so the
        // log call always gets a string.
        Log.d("Tags", "" + this.tags);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventid(String id) {
        this.eventid = id;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setShort_Desc(String desc) {
        short_Desc = desc;
    }

    public void setEndDate(long endDate) {
        end_date = endDate;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }
    public String getEventId() {
        return eventid;
    }

    public String getOrganizer() {
        return organizer;
    }

    public long getCreated_on() {
        return created_on;
    }

    public long getStartdate() {
        return startdate;
    }

    public long getEnd_date() {
        return end_date;
    }

    public String getLocation() {
        return location;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public long getRegistration_last_date() {
        return registration_last_date;
    }

    public String getShort_Desc() {
        return short_Desc;
    }

    public String getLong_Desc() {
        return long_Desc;
    }

    public String getRegisterLink() {
        return registerLink;
    }

    public String getLink() {
        return link;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public String getImage() {
        return image;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getConvenor() {
        return Convenor;
    }

    public String getConvenorNo() {
        return ConvenorNo;
    }

    public String getCo_convenor() {
        return Co_convenor;
    }

    public String getCo_Convenor_No() {
        return Co_convenor_no;
    }

    public String getSpeakers() {
        return Speakers;
    }

    public String getMaximum_Delegates() {
        return Maximum_Delegates;
    }

    public String getCourse_fees() {
        return Course_fees;
    }

    public String getFaculty() {
        return Faculty;
    }

    public String getPre_requisites() {
        return Pre_requisites;
    }

    public String getIdentifiers() {
        return identifiers;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Returns the raw int selection value, 0 unless a constructor or setSelected stored another.
     */
    public int getIsSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

}
