/*
 * Unit tests for the value rules the app's flows rely on: version ordering, time strings to
 * seconds, unwrapping scanned codes into IPPBarcodeObject, light/dark colour fallback, and enum
 * lookups with defaults. Each test feeds edge cases such as empty input, unknown codes and extra
 * parts through the real Utils, models and enums.
 */
package com.alvara.ticketvalidation;

import com.alvara.ticketvalidation.classes.Utils;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.RequestResultType;
import com.alvara.ticketvalidation.enums.ScanType;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.models.AppColor;
import com.alvara.ticketvalidation.models.VersionModel;
import com.alvara.ticketvalidation.objects.IPPBarcodeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The value rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void versionsCompareByNumberAndIgnoreTheCommit() {
        VersionModel minimum = new VersionModel("8.42.0.15");
        assertEquals(0, new VersionModel("8.42.0.15-a1").compareTo(new VersionModel("8.42.0.15-b2")));
        assertTrue(new VersionModel("8.42.0.9").compareTo(minimum) < 0);
        assertTrue(new VersionModel("8.43").compareTo(minimum) > 0);
        assertTrue(new VersionModel("9.0.0.0").compareTo(minimum) > 0);
        assertTrue(new VersionModel("8.41.99.99").compareTo(minimum) < 0);
        assertTrue(new VersionModel("").compareTo(minimum) < 0);
    }

    @Test
    public void timeStringsBecomeSeconds() {
        // Parts are read from the right as seconds, minutes and hours: 1:02:03 is 3600 + 120 + 3 =
        // 3723, and 2:05 is 125. Empty input and more than three parts both give 0.
        assertEquals(3723, Utils.timeString2Seconds("1:02:03"));
        assertEquals(125, Utils.timeString2Seconds("2:05"));
        assertEquals(20, Utils.timeString2Seconds("20"));
        assertEquals(0, Utils.timeString2Seconds(""));
        assertEquals(0, Utils.timeString2Seconds("1:2:3:4"));
    }

    @Test
    public void scannedCodesAreUnwrapped() {
        // A link carrying f and i query parameters gives the i value as the barcode and the f
        // value as the facility code, typed as QR.
        IPPBarcodeObject link = Utils.convertToIPPBarcodeObject("https://pay.example/t?f=F7&i=123456789012345678");
        assertEquals("123456789012345678", link.Barcode);
        assertEquals("F7", link.IpsFacilityCode);
        assertEquals(BarcodeType.QRCode, link.Type);
        // A bare 18-digit number counts as Code128, while the prefixed form gives the same digits
        // typed as QR.
        assertEquals(BarcodeType.Code128, Utils.convertToIPPBarcodeObject("123456789012345678").Type);
        IPPBarcodeObject prefixed = Utils.convertToIPPBarcodeObject("ALVARA.COM/T/123456789012345678");
        assertEquals("123456789012345678", prefixed.Barcode);
        assertEquals(BarcodeType.QRCode, prefixed.Type);
        // A settings JSON gives an empty barcode, other text such as a plate passes through
        // unchanged, and an empty scan gives null.
        assertEquals("", Utils.convertToIPPBarcodeObject("{\"appCode\":\"X\"}").Barcode);
        assertEquals("AB123C", Utils.convertToIPPBarcodeObject("AB123C").Barcode);
        assertNull(Utils.convertToIPPBarcodeObject(""));
    }

    @Test
    public void colorsFallBackFromDarkToLightToWhite() {
        // In dark mode the dark value is used when it is non-empty, then the light one, then
        // FFFFFF. In light mode an empty light value gives FFFFFF even when a dark value exists.
        assertEquals("0E0E0E", new AppColor("A", "text", "F6F6F6", "0E0E0E").dynamicColor(true));
        assertEquals("F6F6F6", new AppColor("A", "text", "F6F6F6", "0E0E0E").dynamicColor(false));
        assertEquals("F6F6F6", new AppColor("A", "text", "F6F6F6", "").dynamicColor(true));
        assertEquals("F6F6F6", new AppColor("A", "text", "F6F6F6", null).dynamicColor(true));
        assertEquals("FFFFFF", new AppColor("A", "text", null, null).dynamicColor(true));
        assertEquals("FFFFFF", new AppColor("A", "text", "", "0E0E0E").dynamicColor(false));
    }

    @Test
    public void unknownCodesFallBackToTheirDefaults() {
        // Each enum falls back to its own default: ValidationType to Manual, ScanType to Unknown,
        // BarcodeType to None. A known BarcodeType value round-trips through getValue.
        assertEquals(ValidationType.Mifare, ValidationType.fromValue(3));
        assertEquals(ValidationType.Manual, ValidationType.fromValue(9));
        assertEquals(ScanType.Unknown, ScanType.fromValue(7));
        assertEquals(RequestResultType.CashierLoginError, RequestResultType.fromValue(24));
        assertEquals(RequestResultType.SystemError, RequestResultType.fromValue(2));
        assertEquals(BarcodeType.Code128, BarcodeType.fromValue(BarcodeType.Code128.getValue()));
        assertEquals(BarcodeType.None, BarcodeType.fromValue(-1));
    }
}
