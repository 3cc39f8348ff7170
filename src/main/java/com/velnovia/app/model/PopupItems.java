/*
 * Holds one popup option's id, name and price as strings with paging and selection state, all
 * through plain getters and setters with no parsing or checks.
 */
package com.velnovia.app.model;

public class PopupItems {

    public String exitem_id,exitem_name,exitem_price;
    /**
     * pagePosition is an int but pageCount a String, matching the same pair in ExtraItems.
     */
    public int pagePosition;
    public String pageCount;
    /**
     * No initializer, so getSelected returns null until setSelected is called, unlike ExtraItems,
     * whose flag starts as false.
     */
    public Boolean isSelected;

    public String getExitem_id() {
        return exitem_id;
    }

    public void setExitem_id(String exitem_id) {
        this.exitem_id = exitem_id;
    }

    public String getExitem_name() {
        return exitem_name;
    }

    public void setExitem_name(String exitem_name) {
        this.exitem_name = exitem_name;
    }

    public String getExitem_price() {
        return exitem_price;
    }

    public void setExitem_price(String exitem_price) {
        this.exitem_price = exitem_price;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }
}
