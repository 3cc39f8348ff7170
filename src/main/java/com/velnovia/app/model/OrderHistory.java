package com.velnovia.app.model;

/**
 * One past order in the order history list. rowPosition is "1" for even rows and "0" for odd.
 */
public class OrderHistory {

    private String orderNumber, date, totalPrice, rowPosition;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setRowPosition(String rowPosition) {
        this.rowPosition = rowPosition;
    }
}
