/*
 * Static color helpers. Two of them convert a color to HSV, change one component and convert back;
 * one maps a return code to a message color; one reads a color resource. The private constructor
 * keeps the class from being instantiated.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class ColorUtils {

    public static final int HUE_DEGREES = 360;
    public static final int HALF_HUE_DEGREES = 180;

    private ColorUtils() {
        //Do not call. This is utils class.
    }

    /**
     * Returns a complementary color to the supplied colorInt
     * @param base the base colorInt
     * @return complementary value to base colorInt
     */
    public static int getComplementaryColor(int base) {
        // Only red, green and blue are read, so alpha is not carried over and the returned color
        // is fully opaque.
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(base), Color.green(base), Color.blue(base), hsv);
        // Turning the hue half a circle gives the opposite hue, wrapping past 360: a hue of 270
        // becomes 450 % 360 = 90, while saturation and value are unchanged.
        hsv[0] = (hsv[0] + HALF_HUE_DEGREES) % HUE_DEGREES;
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns a lighter color of base colorInt
     * @param base the base colorInt
     * @return lighter color than base colorInt
     */
    public static int getLighterColor(int base) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(base), Color.green(base), Color.blue(base), hsv);

        // Saturation above 0.5 is halved and anything else is doubled, so 0.8 becomes 0.4 and 0.3
        // becomes 0.6; both results stay within 0 to 1.
        if(hsv[1] > 0.5f)
            hsv[1] = hsv[1] / 2.0f;
        else
            hsv[1] = hsv[1] * 2.0f;

        return Color.HSVToColor(hsv);
    }

    /**
     * A code of -1 gives red; every other code, 0 included, gives black.
     */
    public static int getMessageColor(int returnCode) {
        switch (returnCode) {
            case -1:
                return Color.RED;
            case 0:
                return Color.BLACK;
            default:
                return Color.BLACK;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int getColor(Context context, int colorId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getColor(colorId, null);
        else
            return context.getResources().getColor(colorId);
    }
}
