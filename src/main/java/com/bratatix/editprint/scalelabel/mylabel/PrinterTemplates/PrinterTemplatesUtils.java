/*
 * Exchanges text commands with a printer over an open AutoReplyPrint port handle to list, fetch
 * and delete stored template forms. The reads first drop any bytes already waiting on the port,
 * then write the command, then read a reply up to a terminator byte, so a stale response is not
 * mistaken for the new one. Every method catches all throwables and reports failure through its
 * return value: an empty list, an empty string or false.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates;

import android.util.Base64;
import android.util.Log;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrinterTemplatesUtils {
    private static final String TAG = "PrinterTemplatesUtils";


    /**
     * The reply is a count line followed by that many entries, each ending in a newline byte and
     * limited to 4096 bytes. A non-numeric count throws inside the try and yields an empty list. A
     * line that times out after 3 seconds stops the loop, so only the entries read so far are
     * returned.
     */
    private static List<String> readListInformation(Pointer portHandle, byte[] command) {
        List<String> listInformation = new ArrayList<>();
        try {
            if(AutoReplyPrint.INSTANCE.CP_Port_IsOpened(portHandle)) {
                AutoReplyPrint.INSTANCE.CP_Port_SkipAvailable(portHandle);
                AutoReplyPrint.INSTANCE.CP_Port_Write(portHandle, command, command.length, 3 * 1000);
                byte buf[] = new byte[4096];
                int receivedSize = AutoReplyPrint.INSTANCE.CP_Port_ReadUntilByte(portHandle, buf, buf.length, 3 * 1000, (byte)0x0A);
                if (receivedSize > 0) {
                    // The count line is decoded with the platform default charset, while the
                    // entries use GBK.
                    String strCount = new String(buf, 0, receivedSize).trim();
                    Log.i(TAG, strCount);
                    int count = Integer.parseInt(strCount);
                    for (int i = 0; i < count; ++i) {
                        receivedSize = AutoReplyPrint.INSTANCE.CP_Port_ReadUntilByte(portHandle, buf, buf.length, 3 * 1000, (byte)0x0A);
                        if(receivedSize <= 0) {
                            break;
                        }
                        String info = new String(buf, 0, receivedSize, "GBK").trim();
                        Log.i(TAG, info);
                        listInformation.add(info);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return listInformation;
    }
    public static List<String> readPrinterFormNameList(Pointer portHandle) {
        return readListInformation(portHandle, "\r\nUF\r\n".getBytes());
    }

    /**
     * Returns a JSON wrapper with dataFormat EPL, dataEncryption 0 and the form text in
     * dataBase64. It returns an empty string if the port is closed, nothing arrives within three
     * minutes, or any step throws.
     */
    public static String readPrinterFormContent(Pointer portHandle, String formName) {
        String formContent = "";
        try {
            byte[] command = ("\r\nFI\"" + formName + "\"\r\n").getBytes("GBK");
            if(AutoReplyPrint.INSTANCE.CP_Port_IsOpened(portHandle)) {
                AutoReplyPrint.INSTANCE.CP_Port_SkipAvailable(portHandle);
                AutoReplyPrint.INSTANCE.CP_Port_Write(portHandle, command, command.length, 3 * 1000);
                // the form content is terminated by a zero byte
                byte[] buf = new byte[256 * 1024];
                int receivedSize = AutoReplyPrint.INSTANCE.CP_Port_ReadUntilByte(portHandle, buf, buf.length, 3 * 60 * 1000, (byte)0x00);
                if(receivedSize > 0) {
                    String strFormContent = new String(buf, 0, receivedSize, "GBK").trim();
                    Log.i(TAG, strFormContent);
                    // The trimmed text is re-encoded with the platform default charset before
                    // Base64, not with GBK.
                    String formContentBase64 = Base64.encodeToString(strFormContent.getBytes(), Base64.NO_WRAP);
                    try {
                        JSONObject formContentJsonObject = new JSONObject();
                        formContentJsonObject.put("dataFormat", "EPL");
                        formContentJsonObject.put("dataEncryption", 0);
                        formContentJsonObject.put("dataBase64", formContentBase64);
                        formContent = formContentJsonObject.toString();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }
        return formContent;
    }

    /**
     * The command goes out as GBK text, and the result only reports that the connection is still
     * valid afterwards. The printer's reply is never read, so true does not confirm that the form
     * existed or was removed.
     */
    public static boolean deletePrinterForm(Pointer portHandle, String formName) {
        boolean success = false;
        try {
            String command = "\r\nFK\"" + formName + "\"\r\n";
            AutoReplyPrint.INSTANCE.CP_Pos_PrintTextInGBK(portHandle, new WString(command));
            success = AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(portHandle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

}
