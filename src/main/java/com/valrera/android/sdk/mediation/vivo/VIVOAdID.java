/*
 * Holds the vivo media id as one public constant.
 */
package com.valrera.android.sdk.mediation.vivo;

public class VIVOAdID {
    public static final String MEDIA_ID = "YOUR_VIVO_MEDIA_ID";
}
