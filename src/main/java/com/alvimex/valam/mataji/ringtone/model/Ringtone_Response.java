package com.alvimex.valam.mataji.ringtone.model;

import com.alvimex.valam.mataji.ringtone.Ringtone_Model;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the server's answer: the category's total, how many items this page holds, and
 * the items.
 */
public class Ringtone_Response {

    @Expose
    @SerializedName("totalcount")
    int totalcount;

    @Expose
    @SerializedName("avilable")
    int avilable;

    @Expose
    @SerializedName("ringtones")
    ArrayList<Ringtone_Model> ringtones = new ArrayList<>();

    public int getTotalcount() {
        return totalcount;
    }

    public int getAvilable() {
        return avilable;
    }

    public ArrayList<Ringtone_Model> getRingtones() {
        return ringtones;
    }
}
