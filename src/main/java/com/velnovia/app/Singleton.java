/*
 * Keeps one process-wide instance, created on the first getInstance call, through which screens
 * share a basket list and a restaurant-state string. The setters replace whole references, so a
 * caller still holding an old list keeps seeing that list and not the new one.
 */
package com.velnovia.app;

import com.velnovia.app.model.MenuItem;

import java.util.ArrayList;

/**
 * Holds what the screens share while the app runs: the basket and the restaurant's
 * open, break or closed state.
 */
public class Singleton {

    private static Singleton instance;

    private ArrayList<MenuItem> savedItems = new ArrayList<MenuItem>();
    private String restString = "";
    private String testVar = "";

    /**
     * Synchronized so that two threads calling at the same moment can't each build their own
     * instance.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public ArrayList<MenuItem> getSavedItems() {
        return savedItems;
    }

    public void setSavedItems(ArrayList<MenuItem> savedItems) {
        this.savedItems = savedItems;
    }

    public String getRestString() {
        return restString;
    }

    public void setRestString(String restString) {
        this.restString = restString;
    }

    public String getTestVar() {
        return testVar;
    }

    public void setTestVar(String testVar) {
        this.testVar = testVar;
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list fetched earlier
     * through getSavedItems still holds its items.
     */
    public void clearData() {
        savedItems = new ArrayList<MenuItem>();
    }
}
