/*
 * Public-field record of one list entry; thumb starts empty, other strings null.
 */
package com.bridavik.mobi.entity;

public class InfoNews {
    public String title;
    public String web;
    public String thumb = "";
    public int liperiod, fblike, twperiod;
    public String time;
    public String link, des;
    public float rating;
}
