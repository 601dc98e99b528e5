/*
 * Callback interface whose one method takes no arguments and returns nothing.
 */
package com.bridavik.mobi.util;

public interface AsyncResponse {
    public void processFinish();
}
