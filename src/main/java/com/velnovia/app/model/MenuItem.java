/*
 * Holds one menu entry read from JSON, together with order-side state such as count, visibility
 * and extra bindings, and travels between Android components as a Parcelable. setJSONParams fills
 * the menu fields and builds one header ExtraItems per element of "extra", and each header builds
 * its own children. The constructors each set a different subset of fields. Only five fields cross
 * a Parcel; the rest take field initializers or Java defaults on the receiving side.
 */
package com.velnovia.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Parcelable {
    public String menu_id, menu_name, menu_price, menu_descp, menu_workingstatus;
    public static final String DEACTIVATED = "Deactivated";
    public String ct = "MenuItem_Model";
    /**
     * has_extras is written only by setJSONParams, as 0 or 1; isItemAdded is the only int carried
     * through a Parcel.
     */
    public int menu_maxOrderLimit,has_extras,isItemAdded,cart_extra;
    public int menu_occurence,menu_categoryId;
    public ArrayList<ExtraItems> selectedExtrasAttached = new ArrayList<ExtraItems>();
    /**
     * setJSONParams appends here without clearing, so parsing twice into one object duplicates
     * entries.
     */
    public ArrayList<ExtraItems> allExtrasAttached = new ArrayList<>();
    public String attachedItem,extraction,senderString,withExtraID;
    public SubExtraItems thisAttachedItem;
    /**
     * Has no initializer; only the no-arg constructor and setAllExtraItems assign it, and
     * checkContentsNow needs it non-null.
     */
    public ArrayList<SubExtraItems>allExtraItems;
    public int isVisible;
    public int extrabind;

    public int count;
    public Boolean hasSubExtras;


    public JSONArray extraItems;


    /**
     * The only constructor that creates allExtraItems; fields it doesn't set keep Java's zero or
     * null defaults.
     */
    public MenuItem() {
        allExtraItems = new ArrayList<>();
        isVisible = 0;
        extrabind = 0;
        cart_extra = 0;
        count = 0;
        hasSubExtras = false;
    }

    /**
     * hasSubExtras and allExtraItems stay null on this path, while the two ExtraItems lists get
     * their empty initializers.
     */
    protected MenuItem(Parcel in) {
        menu_id = in.readString();
        menu_name = in.readString();
        menu_price = in.readString();
        menu_descp = in.readString();
        isItemAdded = in.readInt();
    }

    /**
     * Copies only id, name, price and description; counts, extras and allExtraItems are not
     * carried over.
     */
    public MenuItem(MenuItem temItem)
    {
        this.menu_id = temItem.menu_id;
        this.menu_name = temItem.menu_name;
        this.menu_price = temItem.menu_price;
        this.menu_descp = temItem.menu_descp;
        this.hasSubExtras = false;
    }

    public MenuItem(String menu_id, String menu_name, String menu_price) {
        this.menu_id = menu_id;
        this.menu_name = menu_name;
        this.menu_price = menu_price;
    }

    public MenuItem(String menu_id, String menu_name, String menu_price,Boolean hasSubExtras,String subExtraItems,int extrabind,int count)
    {
        this.menu_id = menu_id;
        this.menu_name = menu_name;
        this.menu_price = menu_price;
        this.hasSubExtras = hasSubExtras;
        this.count = count;
        // The string goes into attachedItem, not into any extras list.
        this.attachedItem = subExtraItems;
        this.extrabind = extrabind;
    }

    public MenuItem(String menu_id, String menu_name, String menu_price,Boolean hasSubExtras,ArrayList<ExtraItems> subExtraItems,int extrabind,int count)
    {
        this.menu_id = menu_id;
        this.menu_name = menu_name;
        this.menu_price = menu_price;
        this.hasSubExtras = hasSubExtras;
        // Keeps the caller's list by reference, so later changes to that list show up here.
        this.selectedExtrasAttached = subExtraItems;
        this.extrabind = extrabind;
        this.count = count;
    }

    public String getMenu_workingstatus() {
        return menu_workingstatus;
    }

    public void setMenu_workingstatus(String menu_workingstatus) {
        this.menu_workingstatus = menu_workingstatus;
    }

    public Boolean getHasSubExtras() {
        return hasSubExtras;
    }

    public void setHasSubExtras(Boolean yesOrNo) {
        this.hasSubExtras = yesOrNo;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int newCount)
    { count = newCount; }

    public void setMenu_occurence(int occurence)
    {
        menu_occurence = occurence;
    }

    public int getMenu_occurence()
    {
        return menu_occurence;
    }

    public void setExtrabind(int bindFlag)
    {
        extrabind = bindFlag;
    }

    public int getExtrabind()
    {
        return extrabind;
    }

    public void setThisAttachedItem(SubExtraItems extraItems)
    {
        thisAttachedItem = extraItems;
    }

    public SubExtraItems getThisAttachedItem()
    {
        return thisAttachedItem;
    }

    public void setAllExtraItems(ArrayList<SubExtraItems> completeSetofExtras)
    {
        allExtraItems = completeSetofExtras;
    }

    public ArrayList<SubExtraItems> getAllExtraItems()
    {
        return allExtraItems;
    }

    /**
     * Overloads rather than overrides Object.equals, so collection methods such as
     * ArrayList.contains never call it; a null idToCheck throws NullPointerException.
     */
    public Boolean equals(String idToCheck)
    {
        if(idToCheck.equals(menu_id))
            return true;
        else
            return false;
    }

    public int getIsVisible()
    {
        return isVisible;
    }

    public void setIsVisible(int visibility)
    {
        isVisible = visibility;
    }

    /**
     * Required by Parcelable; newArray returns an array of nulls of the given size.
     */
    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel in) {
            return new MenuItem(in);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };

    /**
     * Each getter throws on a missing or unreadable key and jumps to the catch: fields read before
     * it keep their new values, later ones keep old ones, and this is still returned. Without
     * "categoryid", for example, the extras are not parsed and has_extras keeps its prior value.
     */
    public MenuItem setJSONParams(JSONObject thisObj) {
        Log.i(ct, "Setting JSON Params");
        Log.d(ct, "Data get is: " + thisObj);
        try {
            menu_id = thisObj.getString("menuid");
            menu_name = thisObj.getString("menu_name");
            menu_price = thisObj.getString("menu_price");
            menu_descp = thisObj.getString("menu_description");
            menu_maxOrderLimit = thisObj.getInt("max_order_limit");
            menu_categoryId = thisObj.getInt("categoryid");

            // Two objects in "extra" give two headers in allExtrasAttached, each already holding
            // its own sub_extra children.
            JSONArray extra = thisObj.getJSONArray("extra");
            Log.i(ct, "Size of Extra: " + extra.length());
            if (extra == null || extra.length() <= 0) {
                Log.e(ct,"There are no extras with this item");
                // extrabind is not reset here, so it keeps its prior value, 0 after the no-arg
                // constructor.
                has_extras = 0;
            }
            else{
                Log.i(ct,"Size of Extras is: "+extra.length());
                // has_extras and extrabind become 1 only inside this loop; an empty array takes
                // the branch above instead.
                for (int i = 0; i <extra.length(); i++) {
                    // A non-object element throws ClassCastException, which this catch does not
                    // handle.
                    JSONObject extraObj = (JSONObject) extra.get(i);
                    ExtraItems thisItem = new ExtraItems();
                    thisItem.setJSONParams(extraObj);

                    Log.i(ct,"Extra Ites's ID: "+thisItem.exitem_id);
                    has_extras = 1;
                    extrabind = 1;
                    allExtrasAttached.add(thisItem);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct, "End Setting Params!");
        return this;
    }

    /**
     * Only logs each entry of allExtraItems; nothing is changed.
     */
    public void checkContentsNow()
    {
        if(!allExtraItems.isEmpty()) {
            Log.i(ct, "Size of allExtraItems is: " + allExtraItems.size());
            for(int i = 0; i < allExtraItems.size(); i++)
            {
                Log.d(ct,"ID is: "+allExtraItems.get(i).subExitem_id);
                Log.d(ct,"Name  is: "+allExtraItems.get(i).subExitem_name);
                Log.d(ct,"Price is: "+allExtraItems.get(i).subExitem_price);
            }
        }

    }

    public int getIsItemAdded()
    {
        return isItemAdded;
    }

    public void setIsItemAdded(int isAddedBit)
    {
        isItemAdded = isAddedBit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings and then isItemAdded; the Parcel constructor must read them back in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menu_id);
        dest.writeString(menu_name);
        dest.writeString(menu_price);
        dest.writeString(menu_descp);
        dest.writeInt(isItemAdded);
    }
}
