package com.alvimex.valam.mataji.ringtone.model;

/**
 * The server's answer to a download report. The app only checks that the call succeeded.
 */
public class Download_Response {
}
