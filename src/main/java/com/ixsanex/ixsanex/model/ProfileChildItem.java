/*
 * Plain holder for one row of a profile list: a title, its content text, whether the row reacts to
 * taps and whether it shows an info icon. The constructor sets all four values and the setters can
 * change them later; no other logic runs here.
 */
package com.ixsanex.ixsanex.model;

public class ProfileChildItem {

    private boolean isClickable;
    private String title;
    private boolean hasInfoIcon;
    private String content;

    public ProfileChildItem(boolean isClickable, String title, boolean hasInfoIcon, String content) {
        this.isClickable = isClickable;
        this.title = title;
        this.hasInfoIcon = hasInfoIcon;
        this.content = content;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasInfoIcon() {
        return hasInfoIcon;
    }

    public void setHasInfoIcon(boolean hasInfoIcon) {
        this.hasInfoIcon = hasInfoIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
