/*
 * Plain mutable bean: a getter and setter pair for each field, with no checks or logic. html and
 * dayOfYear start as empty strings, the other strings as null, and frequency, step and isEmpty as
 * 0, 0 and false until set.
 */
package com.bridavik.mobi.entity;

public class FunnelEntity {
    /**
     * Starts empty, so getHtml returns a non-null string until setHtml is given null.
     */
    private String html = "";
    private String offerId;
    private String androidPackage;
    private String urlApps;
    /**
     * Held as a String, while the counters frequency and step are int.
     */
    private String attempts;
    private int frequency;
    private int step;
    private boolean isEmpty;
    /**
     * Starts empty like html, so getDayOfYear is non-null until set to null.
     */
    private String dayOfYear = "";

    public int getStep() {
        return step;
    }

    public String getDayOfYear() {
        return dayOfYear;
    }

    public void setDayOfYear(String dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrlApps() {
        return urlApps;
    }

    public void setUrlApps(String urlApps) {
        this.urlApps = urlApps;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
