/*
 * Holds unit label strings as public constants; the class has no methods or state beyond these
 * fixed values.
 */
package org.lanvalio.chaaps.util;

public class UnitUtil {

    public static final String POUNDS = "lbs";
    public static final String KG = "kg";
    public static final String INCH = "in";
    public static final String CENTIMETERS = "cm";
    public static final String FARENHEIGHT = "F";
    public static final String CENTIGRADE = "C";
    public static final String MM_HG = "mmHg";
    public static final String BMI = "Kg/m2";
    public static final String GLASS = "glass";
    public static final String BMP = "bmp";
    public static final String HOURS = "hours";
    public static final String MG_DL = "mg/dL";
    public static final String PERCENT = "%";
}
