/*
 * Single callback taking a Category, a Boolean checked flag and a name.
 */
package com.velnovia.app.interfc;

import com.velnovia.app.model.Category;

public interface ItemClickListener {
    void onItemClick(Category category, Boolean isChecked,String itemName);
}
