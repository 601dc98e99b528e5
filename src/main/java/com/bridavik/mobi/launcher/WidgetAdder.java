/*
 * An Activity subclass that adds no members of its own.
 */
package com.bridavik.mobi.launcher;

import android.app.Activity;

public class WidgetAdder extends Activity {

}
