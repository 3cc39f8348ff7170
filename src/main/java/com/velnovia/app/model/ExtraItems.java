/*
 * Represents one extra option group read from JSON, the options nested under it, and paging and
 * selection state for display. setJSONParams fills a header entry. For each sub_extra element it
 * creates a child that starts from the header's min, max and title, then runs setSubExtras on the
 * child's own object. Children are added to subExtrasAttached. Both parsers swallow JSONException,
 * so bad input yields a partly filled object.
 */
package com.velnovia.app.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraItems {
    public Boolean isSelected = false;
    public String ct = "ExtraItems_Model";
    public String exitem_id,exitem_name,exitem_price,exitem_min_option,exitem_max_option,title_name;
    /**
     * Stays null until a parser reaches its assignment: setJSONParams sets true before looking up
     * sub_extra, and setSubExtras sets false only after all five keys are read.
     */
    public Boolean isHeader;
    public int pagePosition;
    public String pageCount;

    public ArrayList<SubExtraItems> subExtraItemsList = new ArrayList<SubExtraItems>();
    public ArrayList<ExtraItems> subExtrasAttached = new ArrayList<ExtraItems>();


    /**
     * A key missing partway leaves earlier fields set, later ones untouched and isHeader null.
     */
    public ExtraItems setSubExtras(JSONObject thisObj)
    {
        Log.i(ct,"Setting JSON Params");
        try {
            exitem_id = thisObj.getString("id");
            exitem_name = thisObj.getString("name");
            exitem_price = thisObj.getString("price");
            exitem_min_option = thisObj.getString("min_option");
            exitem_max_option = thisObj.getString("max_option");
            title_name = thisObj.getString("name");
            isHeader = false;


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(ct,"Exception occured!");
        }
        Log.i(ct,"End Setting Params!");
        return this;
    }

    public ExtraItems setJSONParams(JSONObject thisObj)
    {
        Log.i(ct,"Setting JSON Params");
        try {
            exitem_id = thisObj.getString("id");
            exitem_name = thisObj.getString("name");
            exitem_price = thisObj.getString("price");
            exitem_min_option = thisObj.getString("min_option");
            exitem_max_option = thisObj.getString("max_option");
            title_name = thisObj.getString("name");
            // Set before the sub_extra lookup, so an object without that key is still a header,
            // just with no children.
            isHeader = true;

            //setting up sub extra item list
            JSONArray subExtraItemArray = thisObj.getJSONArray("sub_extra");
            if (subExtraItemArray != null || subExtraItemArray.length() > 0) {
                Log.i(ct,"Size of Sub Extra: "+subExtraItemArray.length());
                for (int i = 0; i < subExtraItemArray.length(); i++) {
                    JSONObject subExtraObj = (JSONObject) subExtraItemArray.get(i);
                    ExtraItems thisSub = new ExtraItems();
                    // setSubExtras overwrites these parent values from the child's own keys; they
                    // survive only if reading stops first. A child lacking "min_option" keeps the
                    // parent's min, max and title.
                    thisSub.exitem_min_option = exitem_min_option;
                    thisSub.exitem_max_option = exitem_max_option;
                    thisSub.title_name = title_name;
                    thisSub.setSubExtras(subExtraObj);
                    this.subExtrasAttached.add(thisSub);
                }

            } else {
                Log.i(ct,"There is no Sub Extra Items");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct,"End Setting Params!");
        return this;
    }

    /**
     * Returns the field itself, so callers change this object's list directly.
     */
    public ArrayList<SubExtraItems> getSubExtraArrayList(){
        return subExtraItemsList;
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
