/*
 * Stand-in for the printer maker's private SDK binding (native library not in this repo); a plain Java object.
 * A memory-buffer port collects what is written to it instead of sending it to a printer.
 */
package com.bratatix.autoreplyprint;

import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;

public class NZPrivate {
    public static final NZPrivate INSTANCE = new NZPrivate();

    public Pointer CP_Port_OpenMemoryBuffer(int size) {
        return AutoReplyPrint.openPort(new ByteArrayOutputStream(size));
    }

    // the stand-in's queries never block, so there is nothing to break out of
    public boolean CP_Pos_SetExitQueryCmd(Pointer handle, int exit) {
        return AutoReplyPrint.INSTANCE.CP_Port_IsOpened(handle);
    }

    public static class CP_Port_GetMemoryBufferData_Helper {
        public static byte[] GetMemoryBufferData(Pointer handle) {
            Object port = AutoReplyPrint.port(handle);
            return port instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) port).toByteArray() : null;
        }
    }
}
