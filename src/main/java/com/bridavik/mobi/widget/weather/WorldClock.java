/*
 * Holds the column-name keys for stored weather readings. The private constructor blocks
 * instantiation, and Clocks also inherits _ID and _COUNT from BaseColumns.
 */
package com.bridavik.mobi.widget.weather;

import android.provider.BaseColumns;

public final class WorldClock {
    private WorldClock(){

    }
    /**
     * These are names only; nothing here creates or reads the columns.
     */
    public static class Clocks implements BaseColumns {


        public static final String CONDITION_CODE = "condition_code";
        public static final String TEMPERATURE = "temperature";

        /**
         * The time the weather information was last updated.
         */
        public static final String LAST_UPDATE = "last_update";
        public static final String HUMIDITY = "humidity";

        public static final String WEATHER_CONDITION = "weather_condition";
        public static final String WIND_SPEED = "wind_speed";
        public static final String WIND_DIRECTION = "wind_direction";
        
    }
}
