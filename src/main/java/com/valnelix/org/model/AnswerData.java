/*
 * Holds one answer entry tied to a question ID and a category ID. The constructor fixes its option
 * text, name and true_ans value, which have no setters. The is_right value, selected position,
 * attend and submit values, user_selected and the isSelected flag can all change afterwards.
 */
package com.valnelix.org.model;

public class AnswerData {
    String options;
    String categoryId;
    int true_ans;
    String name;
    String questionID;
    int is_right;
    /**
     * Not taken by the constructor, so it is 0 until setUser_selected is called.
     */
    int user_selected;
    /**
     * Likewise starts false and changes only through setIsSelected.
     */
    boolean isSelected;
    int is_selected_position;
    int is_attend;
    int is_submit;

    public int getIs_attend() {
        return is_attend;
    }

    public void setIs_attend(int is_attend) {
        this.is_attend = is_attend;
    }

    public int getIs_submit() {
        return is_submit;
    }

    public void setIs_submit(int is_submit) {
        this.is_submit = is_submit;
    }

    public int getIs_selected_position() {
        return is_selected_position;
    }

    public void setIs_selected_position(int is_selected_position) {
        this.is_selected_position = is_selected_position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getUser_selected() {
        return user_selected;
    }

    public void setUser_selected(int user_selected) {
        this.user_selected = user_selected;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    /**
     * Parameter order differs from field order, with categoryId first and options third, so
     * positional calls must follow this signature, not the field list.
     */
    public AnswerData(String categoryId, int true_ans, String options, String name, String questionID, int is_right, int is_selected_position, int is_attend, int is_submit) {
        this.categoryId = categoryId;
        this.options = options;
        this.true_ans = true_ans;
        this.name = name;
        this.questionID = questionID;
        this.is_right = is_right;
        this.is_selected_position = is_selected_position;
        this.is_attend = is_attend;
        this.is_submit = is_submit;
    }

    public int getIs_right() {
        return is_right;
    }

    public String getQuestionID() {
        return questionID;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getTrue_ans() {
        return true_ans;
    }

    public String getOptions() {
        return options;
    }
}
