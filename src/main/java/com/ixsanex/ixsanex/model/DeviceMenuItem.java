/*
 * Holds one entry of a device menu: an int for its text, drawable ids for its normal and selected
 * icon, a selected-background id, a selected flag and the click listener. Three constructors fill
 * different subsets of these and leave the rest at Java defaults (0, false, null). The Parcelable
 * part writes four int fields in a fixed order through writeToParcel and reads them back through
 * the Parcel constructor and CREATOR, so an item can be put into a Bundle or Intent and rebuilt.
 */
package com.ixsanex.ixsanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixsanex.ixsanex.listener.OnSingleClickListener;

public class DeviceMenuItem implements Parcelable {

    private String menuLbl;
    private int menuText;
    private int defaultDrawableResource;
    private int selectedDrawableResource;
    private int selectedBackgroundResource;
    private boolean isSelected;
    private OnSingleClickListener onSingleClickListener;

    public int getSelectedDrawableResource() {
        return selectedDrawableResource;
    }

    public void setSelectedDrawableResource(int selectedDrawableResource) {
        this.selectedDrawableResource = selectedDrawableResource;
    }

    public int getSelectedBackgroundResource() {
        return selectedBackgroundResource;
    }

    public void setSelectedBackgroundResource(int selectedBackgroundResource) {
        this.selectedBackgroundResource = selectedBackgroundResource;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Text-and-icon form: the selected drawable, selected background and selected flag stay 0 or
     * false until their setters are called.
     */
    public DeviceMenuItem(int menuText, int defaultDrawableResource, OnSingleClickListener onSingleClickListener) {
        this.menuText = menuText;
        this.defaultDrawableResource = defaultDrawableResource;
        this.onSingleClickListener = onSingleClickListener;
    }

    /**
     * Icon-only form that also takes the selection state; menuText stays 0.
     */
    public DeviceMenuItem(int defaultDrawableResource, int selectedDrawableResource, OnSingleClickListener onSingleClickListener, int selectedBackgroundResource, boolean isSelected) {
        this.defaultDrawableResource = defaultDrawableResource;
        this.selectedDrawableResource = selectedDrawableResource;
        this.onSingleClickListener = onSingleClickListener;
        this.selectedBackgroundResource = selectedBackgroundResource;
        this.isSelected = isSelected;
    }

    /**
     * Text-only form: every drawable id stays 0.
     */
    public DeviceMenuItem(int menuText, OnSingleClickListener onSingleClickListener) {
        this.menuText = menuText;
        this.onSingleClickListener = onSingleClickListener;
    }

    public int getMenuText() {
        return menuText;
    }

    public void setMenuText(int menuText) {
        this.menuText = menuText;
    }

    public int getDefaultDrawableResource() {
        return defaultDrawableResource;
    }

    public void setDefaultDrawableResource(int defaultDrawableResource) {
        this.defaultDrawableResource = defaultDrawableResource;
    }

    public OnSingleClickListener getOnSingleClickListener() {
        return onSingleClickListener;
    }

    public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener) {
        this.onSingleClickListener = onSingleClickListener;
    }

    /**
     * Reads the four ints in exactly the order writeToParcel writes them. Adding a field means
     * adding it at the same position in both methods, or every later value shifts into the wrong
     * field. Any field not read here keeps its Java default in the rebuilt item.
     */
    protected DeviceMenuItem(Parcel in) {
        menuText = in.readInt();
        defaultDrawableResource = in.readInt();
        selectedDrawableResource = in.readInt();
        selectedBackgroundResource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuText);
        dest.writeInt(defaultDrawableResource);
        dest.writeInt(selectedDrawableResource);
        dest.writeInt(selectedBackgroundResource);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild items; newArray only allocates, leaving
     * every slot null.
     */
    public static final Parcelable.Creator<DeviceMenuItem> CREATOR = new Parcelable.Creator<DeviceMenuItem>() {
        @Override
        public DeviceMenuItem createFromParcel(Parcel in) {
            return new DeviceMenuItem(in);
        }

        @Override
        public DeviceMenuItem[] newArray(int size) {
            return new DeviceMenuItem[size];
        }
    };
}
