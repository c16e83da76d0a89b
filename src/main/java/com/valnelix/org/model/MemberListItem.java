/*
 * Holds one member's six text fields, set all at once by the constructor or one by one through
 * setters on an empty instance.
 */
package com.valnelix.org.model;

public class MemberListItem {
    String name, contact, image, email, education, contact1;

    /**
     * Argument order is name, contact, contact1, email, education, image, which differs from the
     * field declaration, so calls must follow this signature.
     */
    public MemberListItem(String Name, String contact, String contact1, String email, String education, String image) {
        this.name = Name;
        this.contact = contact;
        this.image = image;
        this.email = email;
        this.education = education;
        this.contact1 = contact1;
    }

    /**
     * Every field starts null until its setter runs, and getters return null for any field left
     * unset.
     */
    public MemberListItem() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getEducation() {
        return education;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getContact1() {
        return contact1;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }
}
