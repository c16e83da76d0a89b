/*
 * Holds one category's entry: its ID, a String data payload, the total question count, attended
 * and submitted int values and an int time. The constructor sets all of them, and each one can be
 * replaced through its own setter.
 */
package com.valnelix.org.model;

public class QuetionAnswerData {
    String categoryId;
    /**
     * Kept as one opaque String; nothing here parses or checks it.
     */
    String data;
    int totalQuetion;
    int isAttended;
    int isSubmited;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    int time;

    public QuetionAnswerData(String categoryId, String data, int totalQuetion, int isAttended, int isSubmited, int time) {
        this.categoryId = categoryId;
        this.data = data;
        this.totalQuetion = totalQuetion;
        this.isAttended = isAttended;
        this.isSubmited = isSubmited;
        this.time = time;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTotalQuetion() {
        return totalQuetion;
    }

    public void setTotalQuetion(int totalQuetion) {
        this.totalQuetion = totalQuetion;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public void setIsAttended(int isAttended) {
        this.isAttended = isAttended;
    }

    public int getIsSubmited() {
        return isSubmited;
    }

    public void setIsSubmited(int isSubmited) {
        this.isSubmited = isSubmited;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
