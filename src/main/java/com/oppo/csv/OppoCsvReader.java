package com.oppo.csv;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Generic CSV support class
 */
public class OppoCsvReader {

    /**
     * Log tag shared by the parser's error and encoding messages.
     */
    private static final String TAG = "OppoCsvReader";
    private static final boolean DEBUG = false;
    
    /**
     * Constants shared by the reader and its parser; the writer keeps its own copy.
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
    
    /**
     * The parser fills mTitle and mColumns of the enclosing reader as soon as it is constructed.
     */
    private CsvParser mParserText;
    private int mColumns = 0;
    private String mTitle = null;

    // Private Classes
    private class CsvParser {

        public CsvParser(String fileName, char delimiter) {
            this(fileName, delimiter, Charset.forName(CsvConstant.DEFAULT_CHARSET));
        }

        public CsvParser(String fileName) {
            this(fileName, CsvConstant.DEFAULT_SEPARATOR);
        }

        /**
         * Reading starts at once. The charset kept here is not what decodes the file, since
         * initBufferedReader picks the encoding from the file's first bytes.
         */
        public CsvParser(String fileName, char delimiter, Charset charset) {
            mFileName = fileName;
            mDelimiter = delimiter;
            mCharset = charset;
            mInitialized = false;
            parse();
        }

        public CsvParser(InputStream inputStream, char delimiter, Charset charset) {
            this(new InputStreamReader(inputStream, charset), delimiter);
        }

        public CsvParser(InputStream inputStream, Charset charset) {
            this(new InputStreamReader(inputStream, charset));
        }

        /**
         * The caller's reader is used as given, so no encoding detection or BOM skipping happens
         * and the file size stays 0. It is read whole and closed here, so that the mark in parse()
         * can span all of it.
         */
        public CsvParser(Reader inputStreamReader, char delimiter) {
            StringWriter text = new StringWriter();
            try {
                inputStreamReader.transferTo(text);
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mReader = new BufferedReader(new StringReader(text.toString()));
            mMarkLimit = text.getBuffer().length() + 1;
            mDelimiter = delimiter;
            mInitialized = true;
            parse();
        }

        public CsvParser(Reader inputStream) {
            this(inputStream, CsvConstant.DEFAULT_SEPARATOR);
        }

        // Public Methods

        public void parse() {

            if (!mInitialized) {
                initBufferedReader();
            }

            // The reader stays null for missing, empty or unreadable files
            if (mReader != null) {
                try {
                    // Marks the start of the stream before the title is read, so reset() in
                    // movetoFirstLine can come back to a Reader source's start (a file is opened
                    // again), re-read the title and skip it.
                    mReader.mark(mMarkLimit);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // The title is the first physical line, read once at construction; a null title gives
            // zero columns.
            mTitle = readLine();
            mColumns = getColumns(mTitle, mDelimiter);
        }
        
        /**
         * Leaves mReader null, with mFileSize 0 or the file length, when the name is empty, the
         * file is missing or empty, or opening fails.
         */
        private void initBufferedReader(){
        	mFileSize = 0;
            
            if (TextUtils.isEmpty(mFileName)) {
                return;
            }
            
            File file = new File(mFileName);
            if (!file.exists()) {
                Log.e(TAG, "Not exist the File : " + mFileName);
                return;
            }
            mFileSize = file.length();
            if (mFileSize == 0) {
                return;
            }
            
            // Returns null only for an empty file. With no byte order mark the encoding falls back
            // to GBK.
            String encoding = getCharset(file);
            Log.d(TAG, "encoding===" + encoding);
            if (encoding == null) {
                return;
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                // Skips the byte order mark so it does not end up in the first title cell.
                int fileHeadLen = getFileHeadLen(encoding);
                if (fileHeadLen > 0) {
                    fis.skip(fileHeadLen);
                }
                
                try {
                    mReader = new BufferedReader(new InputStreamReader(fis, encoding));
                    // From here on the detected encoding is the one in effect.
                    mCharset = null;
                    mInitialized = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        private void reset() throws IOException{
            checkClosed();
            if (mFileName != null) {
                // A BufferedReader drops its mark once it refills, so a file is opened again.
                mReader.close();
                initBufferedReader();
            } else {
                mReader.reset();
            }
        }
        
        private long getFileLength() {
            return mFileSize;
        }
        
        private BufferedReader getBufferedReader() {
            return mReader;
        }
        
        public String getCharset(File f) {
            FileInputStream sfis = null;
            try {
                sfis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return getCharset(sfis);
        }
        /**
         * Closes the stream it is given, so the caller must open a new one to read the content.
         * UTF-16 needs at least 2 bytes read and UTF-8 needs 3. The UTF-16 marks begin with 0xFF
         * or 0xFE, so they can never also match the UTF-8 mark.
         */
        public String getCharset(InputStream inputStream) {
            
            String charset = CsvConstant.GBK_CHATSET;
            byte[] first3Bytes = new byte[3];
            
            try {
                BufferedInputStream buff = new BufferedInputStream(inputStream);
                int readBytesNum = buff.read(first3Bytes, 0, 3);
                buff.close();
                if (-1 == readBytesNum) {
                    // Empty stream, no encoding to detect
                    return null;
                }
                //UFT-16 judged when only 2 bytes
                if (2 <= readBytesNum) {
                    
                    if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                        charset = CsvConstant.UTF16LE_CHATSET;
                    } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                        charset = CsvConstant.UTF16BE_CHATSET;
                    }
                    
                    //UTF-8 judged when 3 bytes less than 3 bytes had been processed
                    if (3 == readBytesNum) {
                        if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                                && first3Bytes[2] == (byte) 0xBF) {
                            charset = CsvConstant.UTF8_CHATSET;
                        }
                    }
                }
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return charset;
        }
        /**
         * Length in bytes of the byte order mark that getCharset matched for each encoding.
         */
        public int getFileHeadLen(String charset) {
            if (charset.equals(CsvConstant.UTF16LE_CHATSET) || charset.equals(CsvConstant.UTF16BE_CHATSET)) {
                return 2;
            } else if (charset.equals(CsvConstant.UTF8_CHATSET)) {
                return 3;
            } else if (charset.equals(CsvConstant.GBK_CHATSET)) {
                return 0;
            }
            
            return 0;
        }
        
        /**
         * Splits the stored title with the same rules as records. Returns null if there is no
         * title or it is empty.
         */
        public String[] getTitle() throws IOException {
            checkClosed();
            
            return parseLine(mTitle);
        }

        /**
         * Repeated calls do nothing. Errors on close are ignored, and the reader is dropped either
         * way. Only a reader flagged as initialized is closed.
         */
        private void close() {
            if (!mClosed) {
                try {
                    if (mInitialized) {
                        if (mReader != null) {
                            mReader.close();
                        }
                    }
                } catch (Exception e) {

                }

                mReader = null;
                mClosed = true;
            }
        }

        /**
         * Returns false instead of throwing when the reader is null or reset fails. It throws only
         * after close.
         */
        private boolean movetoFirstLine() throws IOException {
            checkClosed();
            boolean ret = true;
            try {
                reset();
                readLine(); // To skip the title
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            
            return ret;
        }
        
        private String getTitleLine() {
            return mTitle;
        }
        
        /**
         * Joins physical lines with "\n" while the quote count is odd, so a quoted cell may span
         * lines. For example, a,"x followed by y",b gives a,"x\ny",b. At end of input an open
         * quote is returned as gathered.
         */
        private String[] getNextLine() {
            String line = readLine();
            String data = line;

            while (line != null && !checkQuotes(data)) {
                line = readLine();
                if (line != null) {
                    data = data + "\n" + line;
                }
            }

            return parseLine(data);
        }
        
        /**
         * Returns null for a missing reader, end of input, or a read error.
         */
        private String readLine() {
            if (mReader == null) {
                return null;
            }
            String line = null;
            try {
                line = mReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return line;
        }

        /**
         * Fields are split on the delimiter (',' unless given). A field starting with a quote ends
         * at the first quote and delimiter where the quotes before it are balanced. For example,
         * "x"",y",z gives x",y and z.
         */
        private String[] parseLine(String line) {
            if (TextUtils.isEmpty(line)) {
                return null;
            }

            // Always mColumns long. Fields past that count are dropped, and absent trailing fields
            // stay null.
            String[] element = new String[mColumns];
            
            int i = 0;
            int end = 0;
            int lastPos = 0;
            final String beginMark = "\"";
            final String quotedEndMark = "\"" + mDelimiter;
            final String plainEndMark = String.valueOf(mDelimiter);
            
            String result = "";
            String tail = new String(line);
            
            for (int j = 0; j != mColumns; j++) {
                element[j] = null;
            }

            while (line != null && line.length() != 0 && i < mColumns) {
                if (tail.startsWith(beginMark)) {
                    while (end != -1) {
                        end = tail.indexOf(quotedEndMark);
                        if (end == -1) {
                            result = line;
                            line = null;
                        } else {
                            // lastPos is an offset into line, while end is an offset into tail,
                            // which starts lastPos characters later.
                            lastPos = lastPos + end + 1;
                            result = line.substring(0, lastPos);

                            // An odd quote count means this "," sits inside the quoted cell, so
                            // the search continues after it.
                            if (!checkQuotes(result)) { // if
                                // is
                                // split,
                                tail = line.substring(lastPos); // set the tail to
                                // the
                                // rest of the
                                // line
                                if (tail.equals("")) { // if can not find last
                                    // ",", means there is
                                    // a line "\n" neither
                                    // go to the end of this
                                    // element
                                    result = line;
                                    line = null;
                                }
                            } else {
                                // Skips the closing quote and the comma that follows it.
                                line = line.substring(lastPos + 1);
                                tail = line;
                                lastPos = 0;
                                break;
                            }
                        }
                    }
                    result = clearQuotes(result);
                } else {
                    end = line.indexOf(plainEndMark);
                    if (end == -1) {
                        result = line;
                        line = null;
                    } else {
                        result = line.substring(0, end);
                        line = line.substring(end + 1);
                        tail = line;
                    }
                }

                element[i++] = result;
            }

            return element;
        }

        private void checkClosed() throws IOException {
            if (mClosed) {
                throw new IOException(
                        "This instance of the OppoCsvReader class has already been closed.");
            }
        }
      
      //The file size
        private long mFileSize;
        //Save the csv file path
        private String mFileName;
        //Field delimiter
        private char mDelimiter;
        //Charset requested by the caller
        private Charset mCharset = null;
        //Mark the state
        private boolean mInitialized = false;
        //Mark finish reading
        private boolean mClosed = false;
        //Reader over the csv source
        private BufferedReader mReader;
        //Read-ahead limit of the start mark: all of a Reader source
        private int mMarkLimit = 1;
    }
    // Constructors
    
    public OppoCsvReader(String fileName, char delimiter, Charset charset) throws FileNotFoundException {
        File f = null;
        if (fileName == null ) {
            throw new IllegalArgumentException("Parameter fileName can not be null.");
        }
        if (charset == null ) {
            throw new IllegalArgumentException("Parameter charset can not be null.");
        }
        f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException("File " + fileName + " does not exist.");
        }
        mParserText = new CsvParser(fileName, delimiter, charset);
    }
    
    /**
     * Keeps ISO-8859-1 only as the parser's stored charset; file reading still goes through
     * detection.
     */
    public OppoCsvReader(String fileName, char delimiter) throws FileNotFoundException {
        this(fileName, delimiter, Charset.forName(CsvConstant.DEFAULT_CHARSET));
    }

    /**
     * Basic creator - creates a CSV reader uses ',' as the delimiter.
     * 
     * fileName the name of the CSV file to read
     * 
     * FileNotFoundException: if the fileName file does not exist
     */
    public OppoCsvReader(String fileName) throws FileNotFoundException {
        this(fileName, CsvConstant.DEFAULT_SEPARATOR);
    }

    /**
     * Constructs a CSV reader with the specific Reader and delimiter.
     * 
     * inputStreamReader the reader to an underlying CSV source.
     * delimiter the delimiter to use for separating entries
     * 
     */
    public OppoCsvReader(Reader inputStreamReader, char delimiter) {

        if (inputStreamReader == null) {
            throw new IllegalArgumentException("Parameter inputStream can not be null.");
        }
        
      // Any null or empty-file case leaves the parser with no title and no rows.
      mParserText = new CsvParser(inputStreamReader, delimiter);
    }

    /**
     * Basic constructor - construct a CSV reader uses ',' as the delimiter.
     * 
     * inputStream the Reader to an underlying CSV source.
     * 
     */
    public OppoCsvReader(Reader inputStream) {
        this(inputStream, CsvConstant.DEFAULT_SEPARATOR);
    }

    /**
     * Constructs a CSV reader with the given InputStream, delimiter and
     * charset.
     * 
     * inputStream the InputStream to read data from.
     * delimiter the delimiter to use for separating entries
     * charset the charset used for reading the InputStream
     * 
     */
    public OppoCsvReader(InputStream inputStream, char delimiter, Charset charset) {
        this(new InputStreamReader(inputStream, charset), delimiter);
    }

    /**
     * Constructs a CSV reader with the given InputStream and charset and ',' as
     * the delimiter.
     * 
     * inputStream the InputStream to read data from.
     * charset the charset used for reading the InputStream
     */
    public OppoCsvReader(InputStream inputStream, Charset charset) {
        this(new InputStreamReader(inputStream, charset));
    }

    // Public Methods

    /**
     * Return the header array for this file
     * 
     */
    public String[] getTitle() throws IOException {
        return mParserText.getTitle();
    }

    public String getTitleLine() {
        return mParserText.getTitleLine();
    }

    /**
     * Return number of columns based on the schema row
     * 
     */
    public static int getColumns(String title) {
        return getColumns(title, CsvConstant.DEFAULT_SEPARATOR);
    }

    private static int getColumns(String title, char delimiter) {
        if (title == null) {
            return 0;
        } else {
            int size = title.length();
            int cnt = 0;
            for (int i = 0; i != size; ++i) {
                if (title.charAt(i) == delimiter) {
                    cnt++;
                }
            }
            return cnt + 1;
        }
    }
    /**
     * Seeks to the first line and skips the schema line
     * 
     */
    public boolean movetoFirstLine() throws IOException {
        return mParserText.movetoFirstLine();
    }

    /**
     * Get the next record set, it is represented as a string array cell
     * Index is the same as the title line index
     */
    public String[] getNextLine() {
        return mParserText.getNextLine();
    }

    /**
     * Get cvs file size
     */
    public long getFileSize() {
        // This is 0 for reader and stream sources, and for empty or missing files.
        return mParserText.getFileLength();
    }

    //Need manually call to switch off the stream
    public void clear() {
        mParserText.close();
    }

    // Private Methods

    /*
     * Modifications in checking, only checks the double quotes in the whole
     * element If it's not equal, it means this element is divided into two
     * parts.
     */
    private static boolean checkQuotes(String s) {
        int quoteNum = 0;
        for (int i = 0; i != s.length(); i++) {
            if (s.charAt(i) == '"') {
                quoteNum++;
            }
        }
        return ((quoteNum % 2) == 0);
    }

    /**
     * An empty input gives null. Values of fewer than two characters are returned unchanged.
     * Otherwise outer quotes are stripped and "" becomes ", so "a""b" gives a"b and "" gives an
     * empty string.
     */
    private static String clearQuotes(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        
        String ret = s;
        if (s != null && s.length() >= "\"\"".length()) {
            if (s.startsWith("\"") && s.endsWith("\"")) {
                ret = s.substring(1, s.length() - 1);
                ret = ret.replace("\"\"", "\"");
            }
        }
        return ret;
    }
}
