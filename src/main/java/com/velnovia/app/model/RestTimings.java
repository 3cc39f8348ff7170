/*
 * Holds one day's opening and closing times as strings, given directly or read from JSON.
 * setJSONParams stores the day id as received, while setJSONforCheck turns it into an English
 * weekday name through getDayName. day_id therefore holds a different kind of value depending on
 * which parser filled it.
 */
package com.velnovia.app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTimings {

    public String ct = "RestTimings_Model";
    public String day_id, opening_time, closing_time;

    public RestTimings(String day_id, String opening_time, String closing_time){
        this.day_id = day_id;
        this.opening_time = opening_time;
        this.closing_time = closing_time;


    }

    /**
     * All fields stay null until a parser or setter fills them.
     */
    public RestTimings (){
    }

    public RestTimings setJSONParams(JSONObject thisObj) {
        Log.i(ct, "Setting JSON Params");

        try {

            day_id = thisObj.getString("dayid");
            opening_time = thisObj.getString("wortim_openingtime");
            closing_time = thisObj.getString("wortim_closingtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct, "End Setting Params!");
        return this;
    }

    public RestTimings setJSONforCheck(JSONObject thisObj) {
        Log.i(ct, "Setting JSON Params");

        try {

            // Integer.valueOf throws NumberFormatException on a non-numeric dayid, which this
            // catch does not handle; "3" becomes "Wednesday", while "0" or "8" leaves day_id null.
            day_id = getDayName(Integer.valueOf(thisObj.getString("dayid")));

            opening_time = thisObj.getString("wortim_openingtime");
            closing_time = thisObj.getString("wortim_closingtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(ct, "End Setting Para1ms!");
        return this;
    }

    /**
     * Logs the argument's fields, not this object's, at error level.
     */
    public void showAllTimings(RestTimings showThisObject)
    {
        Log.e(ct,"Day ID is: "+showThisObject.day_id);
        Log.e(ct,"Day Opening Time is: "+showThisObject.opening_time);
        Log.e(ct,"Day Closing Time is: "+showThisObject.closing_time);

    }

    public void setOpening_time(String newOpeningTime)
    {
        opening_time = null;
        opening_time = newOpeningTime;
    }

    public void setClosing_time(String newClosingTime)
    {
        closing_time = null;
        closing_time = newClosingTime;
    }
    /**
     * Maps 1 through 7 to Monday through Sunday; any other number yields null.
     */
    public String getDayName(int no)
    {
        if(no == 1)
            return "Monday";
        else if(no == 2)
            return "Tuesday";
        else if(no == 3)
            return "Wednesday";
        else if(no == 4)
            return "Thursday";
        else if(no == 5)
            return "Friday";
        else if(no == 6)
            return "Saturday";
        else if(no == 7)
            return "Sunday";

        return null;
    }
}
