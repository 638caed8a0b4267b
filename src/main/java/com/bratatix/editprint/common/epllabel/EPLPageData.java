/*
 * Expands label text written in the EPL string format handled here into the text to print, and
 * also validates such text and converts it to and from a list of fields. translate walks the input
 * left to right. Quoted constants are unescaped, Vn and Cn insert values from m_variableMap and
 * m_counterMap, TD, TT and the two-character T keys insert the current date or time, and any other
 * character is copied as is. After a token, helper parsers consume trailing date offsets, trim and
 * cut modifiers, and for variables +/- arithmetic; each returns how many characters it used so the
 * caller can advance. checkFormat runs the same scan without any values, and the split and combine
 * methods convert between one string and constant and variable fields.
 */
package com.bratatix.editprint.common.epllabel;

import com.bratatix.editprint.common.dslabel.DSItemData;
import com.bratatix.editprint.common.dslabel.DSPageData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EPLPageData extends DSPageData {

    private static final String TAG = "EPLPageData";

    /**
     * Justification codes stored in EPLVariable and EPLCounter and read by formatString; N, or any
     * other value, means the value is only cut to the field width and never padded.
     */
    public static final char FieldJustificationNone = 'N';
    public static final char FieldJustificationLeft = 'L';
    public static final char FieldJustificationRight = 'R';
    public static final char FieldJustificationCenter = 'C';

    /**
     * Built once when the class loads and shared by translate and checkFormat; maps each
     * two-character time key to a SimpleDateFormat pattern, for example Ty to yy.
     */
    private static Map<String, String> m_timeVariableFormatMap = getTimeVariableFormatMap();

    public int m_printSpeed_inchPerSecond = 4;
    public int m_printDensity = 6;
    public boolean m_upsideDownPrint = false;
    public int m_printCopies = 1;
    public boolean m_cutPaper = false;

    /**
     * SimpleDateFormat patterns used when TD or TT is expanded; changing them changes the printed
     * layout, not how the keys are parsed.
     */
    public String m_dateVariableValueFormat = "yyyy-MM-dd";
    public String m_timeVariableValueFormat = "HH:mm:ss";
    /**
     * Prefixes translate matches for the date and time tokens; checkFormat matches the same two
     * strings written literally.
     */
    private String m_dateVariableKey = "TD";
    private String m_timeVariableKey = "TT";

    /**
     * Keyed by the number after V or C. A number with no entry is rendered from a freshly built
     * default object that is not added to the map, so a missing variable prints as empty text and
     * a missing counter as 0.
     */
    public Map<Integer, EPLVariable> m_variableMap = new HashMap<Integer, EPLVariable>();
    public Map<Integer, EPLCounter> m_counterMap = new HashMap<Integer, EPLCounter>();

    @Override
    public String translate(DSItemData dataValue) {
        // Only EPLStringData carries a format string; null or any other item type yields null
        // rather than text.
        if (dataValue == null || !EPLStringData.class.isInstance(dataValue)) {
            return null;
        }
        return translate(((EPLStringData) dataValue).m_str);
    }

    /**
     * Scans format once, tries the token kinds in a fixed order at each position and appends each
     * expansion to str; a matching branch sets decoded so the later branches skip that position.
     * For example, with variable 1 holding abc, the input "Lot "V1 gives Lot abc.
     */
    public String translate(String format) {
        String str = "";
        int pos = 0;
        while (pos != format.length()) {
            boolean decoded = false;

            // The returned length includes both quotes, so pos lands just after the closing quote.
            if (format.charAt(pos) == '\"') {
                StringReference sf = new StringReference();
                int len = checkEPLStringConstantFieldLength(format.substring(pos), sf);
                str += decodeStringFromEPLFormat(sf.value);
                pos += len;
                continue;
            }
            {
                String formatPart = format.substring(pos);
                // The digits after V form the variable number, so V12L3 reads 12 and leaves L3 for
                // the modifier parser.
                if (!decoded && formatPart.length() >= 2 && formatPart.charAt(0) == 'V' && Character.isDigit(formatPart.charAt(1))) {
                    int vlen = 2;
                    for (int i = 2; i < formatPart.length(); i++) {
                        if (!Character.isDigit(formatPart.charAt(i))) {
                            break;
                        }
                        vlen++;
                    }
                    int number = Integer.parseInt(formatPart.substring(1, vlen));
                    EPLVariable variable = m_variableMap.get(number);
                    if (variable == null) {
                        variable = new EPLVariable();
                        variable.m_variableNumber = number;
                    }
                    StringReference sf = new StringReference();
                    // The stored value is first fitted to its field width and justification, then
                    // trimmed or cut by modifiers, then combined with any +/- terms. Each step
                    // adds its consumed length to vlen, so pos skips the whole expression.
                    sf.value = formatString(variable.m_fieldMaximumLength, variable.m_fieldJustification, variable.m_fieldFillChar, variable.m_variableValue);
                    vlen += checkVariableFormat(format.substring(pos + vlen), sf.value, sf);
                    vlen += translateVariableAddSub(format.substring(pos + vlen), sf.value, sf);
                    decoded = true;
                    str += sf.value;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                // Cn inserts the counter value fitted to its field, but no modifiers or arithmetic
                // are parsed after it, so in C1L2 the L2 is copied as literal text.
                if (!decoded && formatPart.length() >= 2 && formatPart.charAt(0) == 'C' && Character.isDigit(formatPart.charAt(1))) {
                    int vlen = 2;
                    for (int i = 2; i < formatPart.length(); i++) {
                        if (!Character.isDigit(formatPart.charAt(i))) {
                            break;
                        }
                        vlen++;
                    }

                    int number = Integer.parseInt(formatPart.substring(1, vlen));
                    EPLCounter counter = m_counterMap.get(number);
                    if (counter == null) {
                        counter = new EPLCounter();
                        counter.m_counterNumber = number;
                    }
                    StringReference sf = new StringReference();
                    sf.value = formatString(counter.m_fieldMaximumLength, counter.m_fieldJustification, counter.m_fieldFillChar, counter.m_counterValue);
                    decoded = true;
                    str += sf.value;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                // TD starts from the current time and applies signed offsets such as +1D-2h to the
                // calendar before formatting; trim and cut modifiers then act on the formatted
                // text.
                if (!decoded && formatPart.startsWith(m_dateVariableKey)) {
                    int vlen = m_dateVariableKey.length();
                    Calendar calendar = Calendar.getInstance();
                    vlen += checkDateTimeFormat(format.substring(pos + vlen), calendar);
                    StringReference sf = new StringReference();
                    sf.value = calendarToString(calendar, m_dateVariableValueFormat);
                    vlen += checkVariableFormat(format.substring(pos + vlen), sf.value, sf);
                    decoded = true;
                    str += sf.value;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.startsWith(m_timeVariableKey)) {
                    int vlen = m_timeVariableKey.length();
                    Calendar calendar = Calendar.getInstance();
                    vlen += checkDateTimeFormat(format.substring(pos + vlen), calendar);
                    StringReference sf = new StringReference();
                    sf.value = calendarToString(calendar, m_timeVariableValueFormat);
                    vlen += checkVariableFormat(format.substring(pos + vlen), sf.value, sf);
                    decoded = true;
                    str += sf.value;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                // Keys from m_timeVariableFormatMap print one part of the current time, so Th
                // gives the hour as two digits; no offsets are parsed here, only trim and cut
                // modifiers.
                if (!decoded && formatPart.length() >= 2 && m_timeVariableFormatMap.containsKey(formatPart.substring(0, 2))) {
                    String formatPattern = formatPart.substring(0, 2);
                    String pattern = m_timeVariableFormatMap.get(formatPattern);
                    int len = formatPattern.length();
                    Calendar calendar = Calendar.getInstance();
                    StringReference sf = new StringReference();
                    sf.value = calendarToString(calendar, pattern);
                    len += checkVariableFormat(format.substring(pos + len), sf.value, sf);
                    decoded = true;
                    str += sf.value;
                    pos += len;
                }
            }
            // A character that starts no token is copied unchanged, so every pass moves pos
            // forward.
            if (!decoded) {
                str += format.charAt(pos);
                ++pos;
                decoded = true;
            }
        }
        return str;
    }

    /**
     * Folds a run of +Vn and +number terms, or the same with -, into srcVariableValue from left to
     * right through addSubValue, and returns the characters consumed. It stops at the first text
     * that is neither kind of term. With value 10, text +5-V2 and variable 2 holding 3, the result
     * is 15 and then 12.
     */
    private int translateVariableAddSub(String format, String srcVariableValue, StringReference newValueReference) {
        String str = srcVariableValue;
        int pos = 0;
        while (pos != format.length()) {
            boolean decoded = false;
            {
                String formatPart = format.substring(pos);
                if (!decoded && (formatPart.length() >= 3) &&
                        (formatPart.charAt(0) == '+' || formatPart.charAt(0) == '-') &&
                        (formatPart.charAt(1) == 'V') &&
                        (Character.isDigit(formatPart.charAt(2)))) {
                    int len = 3;
                    for (int i = len; i < formatPart.length(); i++) {
                        if (!Character.isDigit(formatPart.charAt(i))) {
                            break;
                        }
                        len++;
                    }
                    int number = Integer.parseInt(formatPart.substring(2, len));
                    EPLVariable variable = m_variableMap.get(number);
                    if (variable == null) {
                        variable = new EPLVariable();
                        variable.m_variableNumber = number;
                    }
                    StringReference sf = new StringReference();
                    // Each variable operand gets its own field fitting and modifiers before the
                    // arithmetic, so +V2R1 uses only the last character of variable 2.
                    sf.value = formatString(variable.m_fieldMaximumLength, variable.m_fieldJustification, variable.m_fieldFillChar, variable.m_variableValue);
                    len += checkVariableFormat(format.substring(pos + len), sf.value, sf);
                    decoded = true;
                    str = addSubValue(formatPart.charAt(0), str, sf.value);
                    pos += len;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && (formatPart.length() >= 2) &&
                        (formatPart.charAt(0) == '+' || formatPart.charAt(0) == '-') &&
                        (Character.isDigit(formatPart.charAt(1)))) {
                    int len = 2;
                    for (int i = len; i < formatPart.length(); i++) {
                        // The literal operand may contain dots, so +1.25 is read as 1.25 and
                        // switches the sum to decimal arithmetic.
                        if (!Character.isDigit(formatPart.charAt(i)) && formatPart.charAt(i) != '.') {
                            break;
                        }
                        len++;
                    }
                    String value = formatPart.substring(1, len);
                    decoded = true;
                    pos += len;
                    str = addSubValue(formatPart.charAt(0), str, value);
                }
            }
            // Stops at the first text that is not a term, so the caller parses it as the next
            // token.
            if (!decoded) {
                break;
            }
        }
        if (newValueReference != null) {
            newValueReference.value = str;
        }
        return pos;
    }

    /**
     * Validates a format without variable, counter or clock values. It accepts the tokens
     * translate knows plus standalone +Vn and +number terms, and returns false on an unclosed
     * quote or on any character that starts no token. Unquoted plain text therefore fails here
     * even though translate would copy it: V1 passes but Lot V1 does not.
     */
    public static boolean checkFormat(String format) {
        int pos = 0;
        while (pos != format.length()) {
            boolean decoded = false;
            if (format.charAt(pos) == '\"') {
                // Skip a quoted constant; a backslash escapes the next character
                while (true) {
                    ++pos;
                    if (pos < format.length()) {
                        if (format.charAt(pos) == '\\') {
                            ++pos;
                            continue;
                        }
                        if (format.charAt(pos) == '\"') {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Reaching the end of the input inside the scan means no closing quote was found.
                if (pos >= format.length()) {
                    return false;
                }
                ++pos;
                continue;
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.length() >= 2 && formatPart.charAt(0) == 'V' && Character.isDigit(formatPart.charAt(1))) {
                    int vlen = 2;
                    for (int i = 2; i < formatPart.length(); i++) {
                        if (!Character.isDigit(formatPart.charAt(i))) {
                            break;
                        }
                        vlen++;
                    }
                    // Modifiers are measured against an empty value only to learn their length.
                    vlen += checkVariableFormat(format.substring(pos + vlen));
                    decoded = true;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.length() >= 2 && formatPart.charAt(0) == 'C' && Character.isDigit(formatPart.charAt(1))) {
                    int vlen = 2;
                    for (int i = 2; i < formatPart.length(); i++) {
                        if (!Character.isDigit(formatPart.charAt(i))) {
                            break;
                        }
                        vlen++;
                    }
                    decoded = true;
                    pos += vlen;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.startsWith("TD")) {
                    pos += 2;
                    // Offsets are applied to a throwaway calendar, only to learn their length.
                    pos += checkDateTimeFormat(format.substring(pos));
                    pos += checkVariableFormat(format.substring(pos));
                    decoded = true;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.startsWith("TT")) {
                    pos += 2;
                    pos += checkDateTimeFormat(format.substring(pos));
                    pos += checkVariableFormat(format.substring(pos));
                    decoded = true;
                }
            }
            {
                String formatPart = format.substring(pos);
                if (!decoded && formatPart.length() >= 2 && m_timeVariableFormatMap.containsKey(formatPart.substring(0, 2))) {
                    pos += formatPart.substring(0, 2).length();
                    pos += checkVariableFormat(format.substring(pos));
                    decoded = true;
                }
            }
            {
                // Arithmetic terms are accepted at any position here. The length checks also run
                // after an earlier branch matched, but decoded keeps their result from being used.
                int vlen = checkVariableFormatAddSubVariable(format.substring(pos));
                if (!decoded && vlen > 0) {
                    pos += vlen;
                    decoded = true;
                }
            }
            {
                int vlen = checkVariableFormatAddSubValue(format.substring(pos));
                if (!decoded && vlen > 0) {
                    pos += vlen;
                    decoded = true;
                }
            }
            if (!decoded) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds a single string from the fields. Constants are escaped and wrapped in quotes,
     * variables are copied raw, and fields of any other type are dropped. For example, the fields
     * variable V1 and constant abc give V1"abc".
     */
    public static String combineEPLStringDataFieldListToSingleEPLString(List<EPLStringDataField> fieldList) {
        String str = "";
        for (EPLStringDataField field : fieldList) {
            // 0: quoted constant, 1: variable expression
            if (field.m_fieldType == EPLStringDataField.EPLStringDataFieldTypeConstant) {
                str += "\"" + encodeStringToEPLFormat(field.m_fieldContent) + "\"";
            } else if (field.m_fieldType == EPLStringDataField.EPLStringDataFieldTypeVariable) {
                str += field.m_fieldContent;
            }
        }
        return str;
    }

    /**
     * Cuts the string into constant and variable fields. A quoted part becomes a constant holding
     * its unescaped text, and everything up to the next quote becomes one variable field. For
     * V1"abc"TD the result is variable V1, constant abc, variable TD.
     */
    public static List<EPLStringDataField> splitSingleEPLStringToEPLStringDataFieldList(String str) {
        List<EPLStringDataField> fieldList = new ArrayList<EPLStringDataField>();
        int pos = 0;
        while (pos != str.length()) {
            boolean decoded = false;

            String formatPart = str.substring(pos);

            {
                if (!decoded) {
                    StringReference sf = new StringReference();
                    int len = checkEPLStringConstantFieldLength(formatPart, sf);
                    if (len > 0) {
                        decoded = true;
                        fieldList.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeConstant, decodeStringFromEPLFormat(sf.value)));
                        pos += len;
                    }
                }
            }

            {
                if (!decoded) {
                    StringReference sf = new StringReference();
                    int len = checkEPLStringVariableFieldLength(formatPart, sf);
                    if (len > 0) {
                        decoded = true;
                        fieldList.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeVariable, sf.value));
                        pos += len;
                    }
                }
            }

            // Stops if neither parser consumed a character, so the loop cannot stay on one
            // position.
            if (!decoded) {
                break;
            }
        }
        return fieldList;
    }

    /**
     * Measures a quoted constant at the start of str and returns its length including both quotes,
     * with the still escaped text between them placed in sf. A backslash skips the next character,
     * so for "a\"b"x the result is 6 with a\"b. Input not starting with a quote returns 0 and an
     * empty value. Input shorter than two characters is returned whole, so split turns a lone
     * final character into a constant.
     */
    protected static int checkEPLStringConstantFieldLength(String str, StringReference sf) {
        int pos = 0;
        if (str.length() < 2) {
            sf.value = str;
            return str.length();
        }
        if (str.charAt(pos) != '\"') {
            sf.value = "";
            return 0;
        }
        ++pos;
        while (pos < str.length()) {
            char ch = str.charAt(pos);
            if (ch == '\\') {
                ++pos;
                if (pos >= str.length()) {
                    continue;
                }
            } else if (ch == '\"') {
                ++pos;
                break;
            }
            ++pos;
        }
        sf.value = str.substring(1, pos - 1);
        return pos;
    }

    /**
     * Everything up to, but not including, the next quote is one variable field; with no quote the
     * whole rest is taken.
     */
    private static int checkEPLStringVariableFieldLength(String str, StringReference sf) {
        int pos = 0;
        while (pos < str.length()) {
            if (str.charAt(pos) == '\"') {
                sf.value = str.substring(0, pos);
                return pos;
            }
            ++pos;
        }
        sf.value = str;
        return str.length();
    }

    /**
     * Escapes quote, backslash, CR, LF and tab with a backslash so the text can sit inside a
     * quoted constant; a tab, for example, becomes a backslash followed by t.
     * decodeStringFromEPLFormat reverses this.
     */
    public static String encodeStringToEPLFormat(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Turns the escape pairs written by encodeStringToEPLFormat back into single characters. A
     * backslash followed by any other character is kept together with that character, and a lone
     * trailing backslash is kept as is.
     */
    public static String decodeStringFromEPLFormat(String eplString) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < eplString.length()) {
            if (eplString.startsWith("\\\"", pos)) {
                sb.append("\"");
                pos += 2;
            } else if (eplString.startsWith("\\\\", pos)) {
                sb.append("\\");
                pos += 2;
            } else if (eplString.startsWith("\\r", pos)) {
                sb.append("\r");
                pos += 2;
            } else if (eplString.startsWith("\\n", pos)) {
                sb.append("\n");
                pos += 2;
            } else if (eplString.startsWith("\\t", pos)) {
                sb.append("\t");
                pos += 2;
            } else {
                sb.append(eplString.charAt(pos));
                pos += 1;
            }
        }
        return sb.toString();
    }


    /**
     * Settings for one counter Cn. translate prints m_counterValue within a field of
     * m_fieldMaximumLength, 20 by default, and does not read m_counterIncrement.
     */
    public static class EPLCounter {
        public int m_counterNumber = 0;
        public int m_fieldMaximumLength = 20;
        public char m_fieldJustification = FieldJustificationNone;
        public char m_fieldFillChar = ' ';
        public String m_counterPrompt = "";
        public String m_counterValue = "0";
        public int m_counterIncrement = 1;
    }

    /**
     * Settings for one variable Vn; m_variableValue is cut to m_fieldMaximumLength, 120 by
     * default, and padded with m_fieldFillChar as m_fieldJustification says.
     */
    public static class EPLVariable {
        public int m_variableNumber = 0;
        public int m_fieldMaximumLength = 120;
        public char m_fieldJustification = FieldJustificationNone;
        public char m_fieldFillChar = ' ';
        public String m_variablePrompt = "";
        public String m_variableValue = "";
    }

    /**
     * Appends s and separator count times and then drops the final separator. Every caller here
     * passes an empty separator, so a count of 0 yields an empty string.
     */
    private static String repeatString(String s, int count, String separator) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < count; ++i) {
            result.append(s);
            result.append(separator);
        }
        return result.substring(0, result.length() - separator.length());
    }

    /**
     * Keeps at most count leading characters; null gives an empty string and a shorter string is
     * returned unchanged, so L10 on abc stays abc.
     */
    private static String leftString(String s, int count) {

        if (s == null) {
            return "";
        }

        if (s.length() < count) {
            return s;
        }

        return s.substring(0, count);
    }

    /**
     * Keeps at most count trailing characters, so R2 on abcd gives cd; null and short strings are
     * handled as in leftString.
     */
    private static String rightString(String s, int count) {

        if (s == null) {
            return "";
        }

        if (s.length() < count) {
            return s;
        }

        return s.substring(s.length() - count, s.length());
    }

    @SuppressWarnings("unused")
    private static String removeString(String s, int pos, int len) {

        if (s == null) {
            return "";
        }

        if (pos >= s.length()) {
            return s;
        }

        if (pos + len > s.length()) {
            return s.substring(0, pos);
        }

        return s.substring(0, pos) + s.substring(pos + len);
    }

    /**
     * Cuts content to maximumLength, then pads it to exactly that width with fillChar on the side
     * chosen by justification. content must not be null, because its length is read first.
     * Centered text puts the odd extra fill character on the right: width 5, fill *, content ab
     * gives *ab**.
     */
    private static String formatString(int maximumLength, char justification, char fillChar, String content) {
        if (content.length() > maximumLength) {
            content = content.substring(0, maximumLength);
        }
        switch (justification) {
            case FieldJustificationCenter: {
                // Both counts are computed from content before it is reassigned, so the left and
                // right padding always add up to the remaining width.
                content = repeatString("" + fillChar, (maximumLength - content.length()) / 2, "") +
                        content +
                        repeatString("" + fillChar, maximumLength - content.length() - (maximumLength - content.length()) / 2, "");
            }
            break;
            case FieldJustificationLeft: {
                content += repeatString("" + fillChar, maximumLength - content.length(), "");
            }
            break;
            case FieldJustificationRight: {
                content = repeatString("" + fillChar, maximumLength - content.length(), "") + content;
            }
            break;
            default: {
            }
            break;
        }
        return content;
    }

    /**
     * Mutable holders let the check helpers hand back a parsed value along with the consumed
     * length.
     */
    private static class CharReference {
        char value;
    }

    private static class IntReference {
        int value;
    }

    /**
     * <c consumes exactly two characters, whatever c is, and reports c through tch.
     */
    private static int checkVariableFormatLeftBracket(String str, CharReference tch) {
        if (str.length() >= 2 && str.charAt(0) == '<') {
            if (tch != null) {
                tch.value = str.charAt(1);
            }
            return 2;
        } else {
            return 0;
        }
    }

    private static int checkVariableFormatRightBracket(String str, CharReference tch) {
        if (str.length() >= 2 && str.charAt(0) == '>') {
            if (tch != null) {
                tch.value = str.charAt(1);
            }
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Reads L followed by one or more digits and returns 0 for anything else; L12x returns 3 and
     * sets l to 12. The loop index and len advance together, so charAt(len) reads the same
     * position as i.
     */
    private static int checkVariableFormatCharL(String str, IntReference l) {
        int len = 0;
        if (str.length() < 2) {
            return 0;
        }
        if (str.charAt(len) != 'L') {
            return 0;
        }
        ++len;
        if (!Character.isDigit(str.charAt(len))) {
            return 0;
        }
        ++len;
        for (int i = len; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(len))) {
                break;
            }
            ++len;
        }
        if (l != null) {
            l.value = Integer.parseInt(str.substring(1, len));
        }
        return len;
    }

    /**
     * Same as checkVariableFormatCharL but for R, which keeps the rightmost n characters.
     */
    private static int checkVariableFormatCharR(String str, IntReference l) {
        int len = 0;
        if (str.length() < 2) {
            return 0;
        }
        if (str.charAt(len) != 'R') {
            return 0;
        }
        ++len;
        if (!Character.isDigit(str.charAt(len))) {
            return 0;
        }
        ++len;
        for (int i = len; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(len))) {
                break;
            }
            ++len;
        }
        if (l != null) {
            l.value = Integer.parseInt(str.substring(1, len));
        }
        return len;
    }

    // Applies the modifiers <c (trim leading c), >c (trim trailing c), Ln (keep left n) and Rn (keep right n)
    private static int checkVariableFormat(String format, String srcVariableValue, StringReference newValueReference) {
        String str = srcVariableValue;
        int pos = 0;
        while (format.length() != 0) {
            int len = 0;

            {
                CharReference tch = new CharReference();
                int tlen = checkVariableFormatLeftBracket(format, tch);
                if (tlen != 0) {
                    // Removes every leading occurrence, not just one, and may leave the value
                    // empty.
                    while (str.length() != 0 && str.charAt(0) == tch.value) {
                        str = str.substring(1);
                    }
                }
                len += tlen;
            }

            if (len == 0) {
                CharReference tch = new CharReference();
                int tlen = checkVariableFormatRightBracket(format, tch);
                if (tlen != 0) {
                    while (str.length() != 0 && str.charAt(str.length() - 1) == tch.value) {
                        str = str.substring(0, str.length() - 1);
                    }
                }
                len += tlen;
            }

            if (len == 0) {
                IntReference l = new IntReference();
                int tlen = checkVariableFormatCharL(format, l);
                if (tlen != 0) {
                    str = leftString(str, l.value);
                }
                len += tlen;
            }

            if (len == 0) {
                IntReference l = new IntReference();
                int tlen = checkVariableFormatCharR(format, l);
                if (tlen != 0) {
                    str = rightString(str, l.value);
                }
                len += tlen;
            }

            // No modifier matches the current text, so it is left for the caller.
            if (len <= 0) {
                break;
            }

            pos += len;
            format = format.substring(len);
        }
        if (newValueReference != null) {
            newValueReference.value = str;
        }
        return pos;
    }

    /**
     * Measures modifiers only; with an empty value and no output holder, nothing computed here is
     * kept.
     */
    private static int checkVariableFormat(String format) {
        return checkVariableFormat(format, "", null);
    }

    /**
     * Counts the characters after the first dot, so 2.250 gives 3; a value with no dot gives 0.
     */
    private static int getFloatStringDecimalPlaces(String value) {
        int places = 0;
        if (value.contains(".")) {
            value = value.trim();
            return value.length() - value.indexOf(".") - 1;
        }
        return places;
    }

    /**
     * Adds v2 to v1 or subtracts it; any op other than + subtracts. If either side contains a dot,
     * the result is a double printed with the larger count of decimal places, so 1.5 plus 2.25
     * gives 3.75. Otherwise int arithmetic is used, so 007 plus 1 gives 8 without the leading
     * zeros. Non-numeric text makes the parse throw NumberFormatException.
     */
    private static String addSubValue(char op, String v1, String v2) {
        String newValue = "";
        // an empty value counts as 0; space padding is not part of the number
        v1 = v1.trim().isEmpty() ? "0" : v1.trim();
        v2 = v2.trim().isEmpty() ? "0" : v2.trim();
        if (v1.contains(".") || v2.contains(".")) {
            double dv1 = Double.parseDouble(v1);
            double dv2 = Double.parseDouble(v2);

            if (op == '+') {
                dv1 += dv2;
            } else {
                dv1 -= dv2;
            }

            int v1DecimalPlaces = getFloatStringDecimalPlaces(v1);
            int v2DecimalPlaces = getFloatStringDecimalPlaces(v2);
            int decimalPlaces = v1DecimalPlaces > v2DecimalPlaces ? v1DecimalPlaces : v2DecimalPlaces;
            // The pattern is built in two steps, so %%.%df with 2 places becomes %.2f.
            // Locale.CHINA writes a dot as the decimal separator.
            String dformat = String.format(Locale.CHINA, "%%.%df", decimalPlaces);
            newValue = String.format(Locale.CHINA, dformat, dv1);

        } else {
            int iv1 = Integer.parseInt(v1);
            int iv2 = Integer.parseInt(v2);

            if (op == '+') {
                iv1 += iv2;
            } else {
                iv1 -= iv2;
            }

            newValue = String.format(Locale.CHINA, "%d", iv1);
        }
        return newValue;
    }

    /**
     * Returns the length of a signed literal such as -1.5, which is 4, or 0 unless the text starts
     * with a sign followed by a digit; checkFormat is its only caller.
     */
    private static int checkVariableFormatAddSubValue(String format) {
        int len = 0;
        if (format.length() < 2) {
            return 0;
        }
        if (format.charAt(len) != '+' && format.charAt(len) != '-') {
            return 0;
        }
        ++len;
        if (!Character.isDigit(format.charAt(len))) {
            return 0;
        }
        ++len;

        for (int i = len; i < format.length(); i++) {
            if (!Character.isDigit(format.charAt(len)) && format.charAt(len) != '.') {
                break;
            }
            ++len;
        }
        return len;
    }

    /**
     * Returns the length of a sign, V and the digits that follow, so +V12 gives 4, or 0 unless the
     * first two characters are a sign and V.
     */
    private static int checkVariableFormatAddSubVariable(String format) {
        int len = 0;
        if (format.length() < 2) {
            return 0;
        }
        if (format.charAt(len) != '+' && format.charAt(len) != '-') {
            return 0;
        }
        ++len;

        if (format.charAt(len) != 'V') {
            return 0;
        }
        ++len;

        for (int i = len; i < format.length(); i++) {
            if (!Character.isDigit(format.charAt(len))) {
                break;
            }
            ++len;
        }

        return len;
    }

    /**
     * Reads one count-and-unit pair such as 12h, adds count times multiplier to that calendar
     * field and returns the digit count plus one. The digit scan stops one short of the end, so a
     * unit character always follows. It returns 0 for no digits or a unit outside Y, M, D, h, m
     * and s.
     */
    private static int checkDateTimeFormatYMDhmsOnce(String format, Calendar calendar, int multiplier) {
        if (format.length() < 2) {
            return 0;
        }

        int vlen = 0;
        for (int i = 0; i < format.length() - 1; i++) {
            if (!Character.isDigit(format.charAt(i))) {
                break;
            }
            ++vlen;
        }

        if (vlen < 1) {
            return 0;
        }

        if (!"YMDhms".contains("" + format.charAt(vlen))) {
            return 0;
        }
        int value = multiplier * Integer.parseInt(format.substring(0, vlen));

        switch (format.charAt(vlen)) {
            case 'Y': {
                calendar.add(Calendar.YEAR, value);
                break;
            }
            case 'M': {
                calendar.add(Calendar.MONTH, value);
                break;
            }
            case 'D': {
                calendar.add(Calendar.DATE, value);
                break;
            }
            case 'h': {
                calendar.add(Calendar.HOUR_OF_DAY, value);
                break;
            }
            case 'm': {
                calendar.add(Calendar.MINUTE, value);
                break;
            }
            case 's': {
                calendar.add(Calendar.SECOND, value);
                break;
            }
            default: {
                break;
            }
        }

        return vlen + 1;
    }

    /**
     * Applies consecutive pairs under one sign and returns their total length, so +1D2h adds a day
     * and two hours.
     */
    private static int checkDateTimeFormatYMDhmsRecurse(String format, Calendar calendar, int multiplier) {
        int pos = 0;
        while (format.length() != 0) {
            int len = checkDateTimeFormatYMDhmsOnce(format, calendar, multiplier);
            if (len <= 0) {
                break;
            }
            pos += len;
            format = format.substring(len);
        }
        return pos;
    }

    /**
     * Handles one signed group; a sign, a digit and a unit are the minimum, hence three
     * characters. Returns 0 when no pair follows the sign.
     */
    private static int checkDateTimeFormatAddSubOnce(String format, Calendar calendar) {
        if (format.length() < 3) {
            return 0;
        }
        if (format.charAt(0) == '+') {
            int len = checkDateTimeFormatYMDhmsRecurse(format.substring(1), calendar, 1);
            if (len > 0) {
                return len + 1;
            }
        }
        if (format.charAt(0) == '-') {
            int len = checkDateTimeFormatYMDhmsRecurse(format.substring(1), calendar, -1);
            if (len > 0) {
                return len + 1;
            }
        }
        return 0;
    }

    /**
     * Applies signed groups in order and returns their total length; +1D-30m moves the calendar
     * one day forward and 30 minutes back and returns 7.
     */
    private static int checkDateTimeFormat(String format, Calendar calendar) {
        int pos = 0;
        while (format.length() != 0) {
            int len = checkDateTimeFormatAddSubOnce(format, calendar);
            if (len <= 0) {
                break;
            }
            pos += len;
            format = format.substring(len);
        }
        return pos;
    }

    private static int checkDateTimeFormat(String format) {
        return checkDateTimeFormat(format, Calendar.getInstance());
    }

    /**
     * Formats with a new SimpleDateFormat on each call, using the default locale and time zone.
     */
    private static String calendarToString(Calendar calendar, String pattern) {
        Date date = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    private static Map<String, String> getTimeVariableFormatMap() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("TY", "yyyy");
        m.put("Ty", "yy");
        m.put("TM", "MM");
        m.put("Td", "dd");
        m.put("Th", "HH");
        m.put("Tm", "mm");
        m.put("Ts", "ss");
        return m;
    }

    /**
     * Returns counterValue plus integerIncrement times multiplier as decimal text, so 9 with
     * increment 1 and multiplier 3 gives 12. A value that is not an int has its parse error's
     * stack trace printed and is returned unchanged.
     */
    public static String getTransmutedCounterValue(String counterValue, int integerIncrement, int multiplier) {
        String newCounterValue = counterValue;
        try {
            int counterValueInt = Integer.parseInt(counterValue);
            newCounterValue = "" + (counterValueInt + integerIncrement * multiplier);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newCounterValue;
    }

    /**
     * Output holder for helpers that return a consumed length and a string together; it is
     * protected like checkEPLStringConstantFieldLength, whose signature uses it.
     */
    protected static class StringReference {
        String value;
    }
}
