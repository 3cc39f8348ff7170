/*
 * Two callbacks: one takes an ID and a parameters string, one only an ID.
 */
package com.velnovia.app.interfc;

public interface ViewItemDetailsListerener {
    void onItemClick(String ID, String Params);
    void onReorderItemClick(String ID);
}
