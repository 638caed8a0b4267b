/*
 * Mutable record of one bitmap print: the outcome, the image height, the print speed chosen and
 * the written byte count, time and throughput. toString renders these as a CRLF-separated report.
 */
package com.bratatix.autoreplyprint.caprint;

import java.util.Locale;

public class CAPrintResult {
    public boolean printResult = false;

    public double sourceImageHeight = 0;
    /**
     * Speed in mm/s; it stays 0 when no speed adjustment was requested.
     */
    public int settedPrintSpeed = 0;

    public int writeDataSize = 0;
    /**
     * Elapsed write time in milliseconds; toString divides it by 1000 to show seconds.
     */
    public double writeTimeUsed = 0;
    public double writeDataSpeed = 0;

    public CAPrintResult() {
    }

    @Override
    public String toString()
    {
        String res = "";
        res += (this.printResult)?"Print Success\r\n":"Print Failed\r\n";
        // Locale.CHINA makes the decimal separator a point, whatever the device's own locale is.
        res += String.format(Locale.CHINA,"Image Height: %.1f mm\r\n",this.sourceImageHeight);
        res += String.format(Locale.CHINA,"Data Size: %.1f kb\r\n",this.writeDataSize/1024.0);
        res += String.format(Locale.CHINA,"Setted Print Speed: %d mm/s\r\n",this.settedPrintSpeed);
        res += String.format(Locale.CHINA,"Data Transfer Time: %.1f seconds\r\n",this.writeTimeUsed / 1000.0);
        res += String.format(Locale.CHINA,"Data Transfer Speed: %.1f kb/s\r\n",this.writeDataSpeed);
        return res;
    }
}
