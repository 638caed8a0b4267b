/*
 * Stand-in for the EPL label printer behind every port AutoReplyPrint opens (there is no hardware here).
 * It reads the GBK command lines it is sent: keeps stored forms (FS"name" ... FE, deleted by FK"name"),
 * answers UF (a count line, then one form name a line) and FI"name" (the form's text, ending in a 0x00 byte),
 * and appends every other non-empty line (print jobs, self test "U", calibration "xa", clock "TS...") to output.txt.
 * Settings (Java system properties):
 *   scalelabel.printer.dir  = folder of the stored forms (forms/) and output.txt; default <java.io.tmpdir>/scalelabel-printer
 *   scalelabel.printer.dpmm = 8 (default, 203 dpi) or 12 (300 dpi)
 * Forms and output are files, so they outlast a run. The label position adjustment is kept for the run.
 */
package com.bratatix.autoreplyprint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StandInPrinter {
    static final int WIDTH_MM = 104;
    static final int HEIGHT_MM = 1000;
    static final String FIRMWARE_VERSION = "StandIn EPL 1.0";
    static volatile double printPositionAdjustment = 0;
    static volatile double tearPositionAdjustment = 0;

    private static final Charset GBK = Charset.forName("GBK");
    private static final String FORM_SUFFIX = ".txt";

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private byte[] answer = new byte[0];
    private int answerPos = 0;
    private String formName = null;
    private StringBuilder form = null;

    static int dotsPerMM() {
        return "12".equals(System.getProperty("scalelabel.printer.dpmm", "8").trim()) ? 12 : 8;
    }

    static File dir() {
        String defaultDir = new File(System.getProperty("java.io.tmpdir"), "scalelabel-printer").getPath();
        return new File(System.getProperty("scalelabel.printer.dir", defaultDir));
    }

    private static File formFile(String name) throws IOException {
        return new File(new File(dir(), "forms"), URLEncoder.encode(name, "UTF-8") + FORM_SUFFIX);
    }

    synchronized void write(byte[] data, int count) {
        for (int i = 0; i < count; i++) {
            if (data[i] == '\n') {
                String text = new String(line.toByteArray(), GBK);
                line.reset();
                onLine(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
            } else {
                line.write(data[i]);
            }
        }
    }

    synchronized int read(byte[] buffer, int count, byte stop) {
        int n = 0;
        while (n < count && answerPos < answer.length) {
            byte b = answer[answerPos++];
            buffer[n++] = b;
            if (b == stop) {
                break;
            }
        }
        return n;
    }

    synchronized void skipAvailable() {
        answer = new byte[0];
        answerPos = 0;
    }

    private void answer(byte[] data) {
        ByteArrayOutputStream queued = new ByteArrayOutputStream();
        queued.write(answer, answerPos, answer.length - answerPos);
        queued.write(data, 0, data.length);
        answer = queued.toByteArray();
        answerPos = 0;
    }

    private static String quotedName(String cmd) {
        int end = cmd.indexOf('"', 3);
        return end < 0 ? cmd.substring(3) : cmd.substring(3, end);
    }

    private void onLine(String text) {
        String cmd = text.trim();
        try {
            if (form != null) {
                if (cmd.equals("FE")) {
                    File file = formFile(formName);
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), form.toString().getBytes(StandardCharsets.UTF_8));
                    form = null;
                } else {
                    form.append(text).append("\r\n");
                }
            } else if (cmd.startsWith("FS\"")) {
                formName = quotedName(cmd);
                form = new StringBuilder();
            } else if (cmd.startsWith("FK\"")) {
                formFile(quotedName(cmd)).delete();
            } else if (cmd.equals("UF")) {
                List<String> names = new ArrayList<String>();
                String[] files = new File(dir(), "forms").list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(FORM_SUFFIX)) {
                        names.add(URLDecoder.decode(file.substring(0, file.length() - FORM_SUFFIX.length()), "UTF-8"));
                    }
                }
                Collections.sort(names);
                StringBuilder list = new StringBuilder(names.size() + "\r\n");
                for (String name : names) {
                    list.append(name).append("\r\n");
                }
                answer(list.toString().getBytes(GBK));
            } else if (cmd.startsWith("FI\"")) {
                File file = formFile(quotedName(cmd));
                String content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
                answer((content + "\0").getBytes(GBK));
            } else if (!cmd.isEmpty()) {
                synchronized (StandInPrinter.class) {
                    File output = new File(dir(), "output.txt");
                    output.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(output, true);
                    out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
