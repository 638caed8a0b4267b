/*
 * Stand-in for the printer maker's form "encryption" binding (native library not in this repo); a plain Java object.
 * Its own simple scheme: every byte inverted, checksum = CRC32 of the plain data.
 */
package com.bratatix.autoreplyprint;

import com.sun.jna.ptr.IntByReference;

import java.util.zip.CRC32;

public class NZCRC {
    public static final NZCRC INSTANCE = new NZCRC();

    public void CP_CRC_Encrypt(byte[] in, int length, byte[] out, IntByReference checksum) {
        CRC32 crc = new CRC32();
        crc.update(in, 0, length);
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ~in[i];
        }
        checksum.setValue((int) crc.getValue());
    }
}
