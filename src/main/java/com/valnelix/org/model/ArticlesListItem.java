/*
 * Holds one article's fields. They are filled either all at once by the full constructor, or
 * partly by the empty constructor plus four setters covering name, ID, creation time and short
 * description.
 */
package com.valnelix.org.model;

public class ArticlesListItem {
    String name = null;
    long created_on = 0;
    String short_Desc;
    String long_Desc;
    String article_Status;
    String createdBy;
    String _v;
    String article_id;
    String tags;
    String url;


    /**
     * Leaves every String null and created_on 0; fields without a setter stay that way on this
     * path.
     */
    public ArticlesListItem() {

    }

    /**
     * article_id comes first and v is stored into _v, so arguments follow this order rather than
     * the field order.
     */
    public ArticlesListItem(String article_id, String name, long created_on, String short_Desc, String long_Desc, String article_Status, String createdBy, String v, String tags, String url) {
        this.created_on = created_on;
        this.short_Desc = short_Desc;
        this.long_Desc = long_Desc;
        this.name = name;
        this.article_Status = article_Status;
        this.createdBy = createdBy;
        this.article_id = article_id;
        this._v = v;
        this.tags = tags;
        this.url = url;
    }

    public void setArticleName(String name) {
        this.name = name;
    }

    public void setArticleid(String articleid) {
        article_id = articleid;
    }

    public void setCreatedOn(long createdOn) {
        this.created_on = createdOn;
    }

    public void setShort_Desc(String desc) {
        short_Desc = desc;
    }

    public String getArticleName() {
        return name;
    }

    public String getArticleStatus() {
        return article_Status;
    }

    public String getLongDescription() {
        return long_Desc;
    }

    public String getShortDescription() {
        return short_Desc;
    }

    public String getCreatedBy() {
        return createdBy;
    }


    /**
     * Returns the value passed as v to the full constructor, or null after the empty one.
     */
    public String getV() {
        return _v;
    }

    public String getArticlesId() {
        return article_id;
    }

    public long getCreatedOn() {
        return created_on;
    }

    public String getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }
}
