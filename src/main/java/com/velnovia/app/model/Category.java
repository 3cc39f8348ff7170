/*
 * Holds one category read from JSON, with id, name and description kept as strings.
 */
package com.velnovia.app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String ct = "Category_Model";
    public String cat_id,cat_name,cat_descp;

    public Category setJSONParams(JSONObject thisObj)
    {
        Log.i(ct,"Setting JSON Params");


        // A missing key stops reading there, so without "description", cat_descp keeps its prior
        // value, which is null on a fresh object.
        try {
            cat_id= thisObj.getString("cat_id");
            cat_name= thisObj.getString("cat_name");
            cat_descp = thisObj.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct,"End Setting Params!");
        return this;
    }
}
