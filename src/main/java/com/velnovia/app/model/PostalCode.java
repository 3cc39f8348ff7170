/*
 * Holds one postal code entry read from JSON; delivery charge and minimum order stay strings, so
 * callers do any numeric parsing.
 */
package com.velnovia.app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostalCode {

    public String ct = "PostalCode_Model";
    public String postalcodeid, poscod_code, poscod_area, poscod_deliverycharges, poscod_minimumorder;

    public PostalCode setJSONParams(JSONObject thisObj) {
        Log.i(ct, "Setting JSON Params");

        // A missing key stops reading there: earlier fields are set, later ones keep prior values,
        // and this is still returned.
        try {

            postalcodeid = thisObj.getString("postalcodeid");
            poscod_code = thisObj.getString("poscod_code");
            poscod_area = thisObj.getString("poscod_area");
            poscod_deliverycharges = thisObj.getString("poscod_deliverycharges");
            poscod_minimumorder = thisObj.getString("poscod_minimumorder");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct, "End Setting Params!");
        return this;
    }
}
