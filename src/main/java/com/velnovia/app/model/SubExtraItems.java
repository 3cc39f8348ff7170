/*
 * Holds one sub-extra option's id, name and price as strings, set by accessors or read from the
 * JSON keys "id", "name" and "price", the same keys ExtraItems reads for its entries.
 */
package com.velnovia.app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SubExtraItems {
    public String ct = "SubExtraItems_Model";
    public String subExitem_id,subExitem_name,subExitem_price;

    public String getSubExitem_id() {
        return subExitem_id;
    }

    public void setSubExitem_id(String subExitem_id) {
        this.subExitem_id = subExitem_id;
    }

    public String getSubExitem_name() {
        return subExitem_name;
    }

    public void setSubExitem_name(String subExitem_name) {
        this.subExitem_name = subExitem_name;
    }

    public String getSubExitem_price() {
        return subExitem_price;
    }

    public void setSubExitem_price(String subExitem_price) {
        this.subExitem_price = subExitem_price;
    }

    /**
     * Swallows JSONException, so without "price", id and name are set and price keeps its prior
     * value.
     */
    public SubExtraItems setJSONParams(JSONObject thisObj)
    {
        Log.i(ct,"Setting JSON Params");



        try {

            subExitem_id = thisObj.getString("id");
            subExitem_name = thisObj.getString("name");
            subExitem_price = thisObj.getString("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct,"End Setting Params!");
        return this;
    }
}
