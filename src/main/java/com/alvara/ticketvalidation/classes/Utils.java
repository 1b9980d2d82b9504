/*
 * Static, stateless helpers: parse a colon-separated time into seconds, scale dp to pixels by
 * screen density, and sort a scanned string into an IPPBarcodeObject by its form, which is an
 * https link with f and i parameters, a fixed length, or anything else.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.objects.IPPBarcodeObject;

import javax.annotation.Nullable;

public class Utils {
    /**
     * Parts are read right to left as seconds, minutes and hours, so "1:30" gives 90 and "1:02:03"
     * gives 3723. Four or more parts fall through the switch and give 0, and a non-numeric part
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int timeString2Seconds(String s) {
        if (s == null) { return 0; }
        if (s.isEmpty()) { return 0; }

        int result = 0;

        String[] elements  = s.split(":");
        switch (elements.length) {
            case 1:
                result = Integer.parseInt(elements[0]);
                break;
            case 2:
                result = Integer.parseInt(elements[0]) * 60 + Integer.parseInt(elements[1]);
                break;
            case 3:
                result = Integer.parseInt(elements[0]) * 3600 + Integer.parseInt(elements[1]) * 60 + Integer.parseInt(elements[2]);
                break;
        }
        return result;
    }

    /**
     * 160 dpi is the Android baseline density, so 10 dp at 320 dpi gives 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public  static IPPBarcodeObject convertToIPPBarcodeObject(@Nullable String barcode){

        if(barcode == null){
            return  null;
        }

        if(barcode.isEmpty()){
            return  null;
        }

        IPPBarcodeObject ippBarcodeObject = new IPPBarcodeObject();

        // All three markers must be present; the decoded i parameter becomes the barcode, f
        // becomes the facility code, and the whole link is kept in Url.
        if(barcode.startsWith("https://") &&  barcode.contains("?f=") && barcode.contains("&i=")) {

            ippBarcodeObject.Url = barcode;
            Uri uri = Uri.parse(barcode);
            String barcodeValue = uri.getQueryParameter("i");
            String facility = uri.getQueryParameter("f");
            ippBarcodeObject.Barcode = barcodeValue;
            ippBarcodeObject.IpsFacilityCode = facility;
            ippBarcodeObject.Type = BarcodeType.QRCode;

        }else {
            if(barcode.length()==18){
                ippBarcodeObject.Barcode = barcode;
                ippBarcodeObject.Type = BarcodeType.Code128;

            }else if(barcode.length()==31){

                // Dropping the first 13 characters leaves the last 18, the same length as the
                // Code128 case above.
                if(barcode.startsWith("ALVARA.COM")) {
                    ippBarcodeObject.Barcode = barcode.substring(13);
                    ippBarcodeObject.Type = BarcodeType.QRCode;
                }

            }else{
                // Input that starts with a brace keeps an empty barcode, and other input keeps its
                // raw text; both are typed None.
                if(barcode.startsWith("{")){
                    ippBarcodeObject.Barcode = "";
                    ippBarcodeObject.Type = BarcodeType.None;

                }else {
                    ippBarcodeObject.Barcode = barcode;
                    ippBarcodeObject.Type = BarcodeType.None;
                }
            }
        }

        return ippBarcodeObject;
    }
}
