/*
 * Plain holder for one committee member, filled either through the nine-argument constructor or
 * through the setters.
 */
package com.valnelix.org.model;

/**
 * Committee member row. The list shows name, designation, contact, email and image; address, city
 * and education are kept from the constructor only.
 */
public class ExecutiveCommitteeListItem {
    /**
     * These fields are package-private, so classes in this package can read address, city and
     * education, which have no accessors. Every field is a String, contact included, and any of
     * them may be null.
     */
    String id, name, address, city, contact, image, education, email, designation;

    /**
     * Leaves every field null until the setters run.
     */
    public ExecutiveCommitteeListItem() {

    }

    public ExecutiveCommitteeListItem(String id, String name, String address, String city, String contact, String image, String education, String email, String designation) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.contact = contact;
        this.image = image;
        this.education = education;
        this.email = email;
        this.designation = designation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
