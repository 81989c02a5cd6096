package com.oppo.csv;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * Generic CSV support class
 * 
 * OppoCsvWrite class currently only contains write module
 */
public class OppoCsvWriter {
    /**
     * Separate copy of the reader's constants; a change to one is not seen by the other.
     */
    private class CsvConstant {
        /**
         *  Default separator
         */
        public static final char DEFAULT_SEPARATOR = ',';

        /**
         * The default character used to quote the content of the row
         */
        public static final char DEFAULT_QUOTECHAR = '"';

        /**
         * Default line separator
         */
        public static final String CRLF = "\r\n";
        
        public static final String DEFAULT_CHARSET = "ISO-8859-1";
        public static final String UTF16LE_CHATSET = "UTF-16LE";
        public static final String UTF16BE_CHATSET = "UTF-16BE";
        public static final String UTF8_CHATSET = "UTF-8";
        public static final String GBK_CHATSET = "GBK";
    }

    private PrintWriter mPrintWriter;
    private char mDelimiter, mTextQualifier;
    
    public OppoCsvWriter(String name) throws FileNotFoundException {
        this(name, CsvConstant.DEFAULT_SEPARATOR);
    }
    public OppoCsvWriter(String name, char delimiter) throws FileNotFoundException {
        this(name, delimiter, CsvConstant.DEFAULT_QUOTECHAR);
    }
    public OppoCsvWriter(String name, char delimiter, char textQualifier) throws FileNotFoundException {
        this(name, delimiter, textQualifier, CsvConstant.GBK_CHATSET);
    }
    /**
     * An unknown charset name throws IllegalArgumentException before the file is touched.
     * Otherwise the named file is created or truncated here.
     */
    public OppoCsvWriter(String name, char delimiter, char textQualifier, String csn) throws FileNotFoundException {
        try
        {
            mPrintWriter = new PrintWriter(name, csn);
            mDelimiter = delimiter;
            mTextQualifier = textQualifier;
        }
        catch (UnsupportedEncodingException e)
        {
                throw new IllegalArgumentException(e);
        }
    }
    /**
     * Writes the text as is, with no quoting and no line separator, and flushes on every call.
     */
    public void writeTitle(String title) {
        mPrintWriter.write(title);
        mPrintWriter.flush();
    }
    public void writeLine(String line) {
        writeTitle(line);
    }
    /**
     * A null array writes nothing. Each record ends in CRLF.
     */
    public void writeLine(String values[]) {
        if (values == null)
        return;
        
        mPrintWriter.write(formatLine(values, CsvConstant.CRLF, mDelimiter, mTextQualifier));
        mPrintWriter.flush();
    }
    public static String formatLine(String values[]) {
        return formatLine(values, CsvConstant.CRLF, CsvConstant.DEFAULT_SEPARATOR, CsvConstant.DEFAULT_QUOTECHAR);
    }
    /**
     * Puts the delimiter between values and the record delimiter only after the last one. An empty
     * array gives "".
     */
    public static String formatLine(String values[], String recordDelimiter, char delimiter, char textQualifier) {

        StringBuffer line = new StringBuffer();
        for (int i = 0; i != values.length; ++i) {
            line.append(formatString(values[i], delimiter, textQualifier));
            if (i == values.length - 1)
                line.append(recordDelimiter);
            else
                line.append(delimiter);
        }
        return line.toString();
    }

    /**
     * Quoting is decided by checking for the textQualifier, the delimiter and '\n', and any
     * textQualifier is doubled. For example, a"b gives "a""b" and a,b gives "a,b".
     */
    private static String formatString(String value, char delimiter, char textQualifier) {

        //null and the literal "null" are written as an empty cell
        if (value == null || value.equals("null")) {
            // This keeps null and the text "null" from showing up as a cell value.
            value = "";
        }
        
        if (!value.equals("")) {
            if (value.indexOf(textQualifier) != -1) { // Find the qualifier, then double
                int lastFlagPos = 0;
                int qualifierPos = value.indexOf(textQualifier, 0);

                StringBuffer buf = new StringBuffer();
                buf.append(textQualifier);

                while (qualifierPos != -1) {
                    buf.append(value.substring(lastFlagPos, qualifierPos));
                    buf.append(textQualifier);
                    lastFlagPos = qualifierPos;
                    qualifierPos = value.indexOf(textQualifier, (qualifierPos + 1));
                }

                buf.append(value.substring(lastFlagPos, value.length()));
                buf.append(textQualifier);

                return buf.toString();
            } else if (value.indexOf(delimiter) != -1 || value.contains("\n")) {
                // Containing the delimiter but no qualifier, then add a pair of qualifiers
                return textQualifier + value + textQualifier;
            }
        }

        return value;
    }
    public void close() {
        if (mPrintWriter != null) {
            mPrintWriter.close();
        }
    }
}
