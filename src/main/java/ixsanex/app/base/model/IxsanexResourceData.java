/*
 * Plain bean for one server-managed resource: four strings address it, value holds its content,
 * and the timestamps and deletion flag come along as received. Nothing here parses, validates or
 * joins the address parts; each field is read and written only through its getter and setter.
 */
package ixsanex.app.base.model;

/**
 * One server-managed resource: a value addressed by mainCategory.subCategory.resID and locale
 * (e.g. "app.config.feature" in "en"). The value is any JSON value; IxsanexResourceDAO stores it
 * as its JSON text. isDeleted is 1 for a resource the server has withdrawn.
 */
public class IxsanexResourceData {

    /**
     * Boxed, so a resource not yet given an ID holds null rather than 0.
     */
    private Integer ixsanexResourceID;
    private String mainCategory;
    private String subCategory;
    private String resID;
    private String locale;
    /**
     * Typed Object, so it holds whatever the filling code supplies, such as a string, number, map
     * or list; getValue returns it without casting.
     */
    private Object value;
    private String mimeContent;
    /**
     * Both timestamps stay strings exactly as received; nothing here parses or compares them.
     */
    private String createdAt;
    private String updatedAt;
    /**
     * Starts at 0, so a record built here, or filled without the flag, counts as present until it
     * is set to 1.
     */
    private Integer isDeleted = 0;

    public IxsanexResourceData() {
    }

    public Integer getIxsanexResourceID() {
        return ixsanexResourceID;
    }

    public void setIxsanexResourceID(Integer ixsanexResourceID) {
        this.ixsanexResourceID = ixsanexResourceID;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getResID() {
        return resID;
    }

    public void setResID(String resID) {
        this.resID = resID;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getMimeContent() {
        return mimeContent;
    }

    public void setMimeContent(String mimeContent) {
        this.mimeContent = mimeContent;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }
}
