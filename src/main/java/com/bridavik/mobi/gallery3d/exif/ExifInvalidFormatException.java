/*
 * Checked exception that carries only a message, with no cause.
 */
package com.bridavik.mobi.gallery3d.exif;

public class ExifInvalidFormatException extends Exception {

    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
