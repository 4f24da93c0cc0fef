/*
 * Ringtone record, filled by Gson from the server's JSON keys and by DBHelper from database
 * columns.
 */
package com.alvimex.valam.mataji.ringtone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ringtone_Model {

    @Expose
    @SerializedName("ringid")
    int id;

    /**
     * String fields default to empty strings, so a key absent from the JSON leaves "" rather than
     * null.
     */
    @Expose
    @SerializedName("titlesong")
    String Name = "";

    @Expose
    @SerializedName("mp3ringname")
    String Path = "";

    @Expose
    @SerializedName("filesize")
    String Size = "";

    @Expose
    @SerializedName("albumname")
    String A_name = "";

    @Expose
    @SerializedName("artistname")
    String Artist = "";
}
