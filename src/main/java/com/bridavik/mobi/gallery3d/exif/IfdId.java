/*
 * Numbers the IFD kinds 0 through 4; TYPE_IFD_COUNT, 5, can size arrays indexed by them.
 */
package com.bridavik.mobi.gallery3d.exif;

public interface IfdId {
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;
    public static final int TYPE_IFD_COUNT = 5;
}
