/*
 * Round-trip tests of OppoCsvWriter and OppoCsvReader. Files are written in a temporary folder and
 * read back, so each test checks both the quoting the writer emits and the splitting the reader
 * does. Other tests feed the reader a StringReader directly. They check formatLine with default
 * and custom delimiter, quote and line end, the rejection of an unknown charset, rewinding with
 * movetoFirstLine after the end, and charset choice from a byte order mark.
 */
package com.oppo.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoCsvTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTitleAndRowsAndReadsThemBackInGbk() throws Exception {
        String path = folder.newFile("people.csv").getPath();
        OppoCsvWriter writer = new OppoCsvWriter(path);
        // The title goes in as one preformatted line with its own CRLF; the reader splits it back
        // into three cells.
        writer.writeTitle("名字,城市,备注\r\n");
        // The second cell contains the delimiter and the third contains quotes and a comma, so the
        // writer must quote both and the reader must strip that quoting.
        writer.writeLine(new String[] {"张三", "Bei,jing", "likes \"tea\", cake"});
        // A null cell reads back as an empty string, and the newline inside the quoted cell stays
        // in the cell instead of ending the record.
        writer.writeLine(new String[] {"李四", null, "two\nlines"});
        writer.close();

        OppoCsvReader reader = new OppoCsvReader(path);
        assertArrayEquals(new String[] {"名字", "城市", "备注"}, reader.getTitle());
        assertArrayEquals(new String[] {"张三", "Bei,jing", "likes \"tea\", cake"}, reader.getNextLine());
        assertArrayEquals(new String[] {"李四", "", "two\nlines"}, reader.getNextLine());
        assertNull(reader.getNextLine());

        // Back to the first record after reading to the end.
        assertTrue(reader.movetoFirstLine());
        assertEquals("张三", reader.getNextLine()[0]);
        // getFileSize equals the byte length of the file on disk.
        assertEquals(new File(path).length(), reader.getFileSize());
        reader.clear();
    }

    @Test
    public void formatsQuotedCells() {
        // A cell holding a comma, a quote or a newline is wrapped in quotes, with inner quotes
        // doubled. Both null and the text "null" become an empty cell, and the default line end is
        // CRLF.
        assertEquals("plain,\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\",,\r\n",
                OppoCsvWriter.formatLine(new String[] {"plain", "a,b", "say \"hi\"", "two\nlines", null, "null"}));
        // With ';' as delimiter and apostrophe as quote, only those two characters force quoting:
        // "q\"q" and "c,d" pass unchanged, while "it's" is quoted with its apostrophe doubled.
        assertEquals("'a;b';'it''s';q\"q;c,d\n",
                OppoCsvWriter.formatLine(new String[] {"a;b", "it's", "q\"q", "c,d"}, "\n", ';', '\''));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownCharset() throws Exception {
        // The last constructor argument is a charset name; an unknown name throws
        // IllegalArgumentException from the constructor.
        new OppoCsvWriter(folder.getRoot() + "/x.csv", ',', '"', "no-such-charset");
    }

    @Test
    public void writesAndReadsWithTheGivenDelimiter() throws Exception {
        String path = folder.newFile("semicolon.csv").getPath();
        OppoCsvWriter writer = new OppoCsvWriter(path, ';');
        writer.writeTitle("a;b;c\r\n");
        writer.writeLine(new String[] {"b;c", "d,e", "x\"y"});
        writer.close();

        OppoCsvReader reader = new OppoCsvReader(path, ';');
        assertArrayEquals(new String[] {"a", "b", "c"}, reader.getTitle());
        assertArrayEquals(new String[] {"b;c", "d,e", "x\"y"}, reader.getNextLine());
    }

    @Test
    public void splitsQuotedEmptyAndTrailingCells() {
        // The first line "a,b,c" is taken as the title, so getNextLine starts at the second line
        // and every row is three cells long.
        OppoCsvReader reader = new OppoCsvReader(new StringReader(
                "a,b,c\n\"x\"\",y\",z,w\n\"\",\"\"\"\",q\n ok, \"b\",\n\nk,l,\"x\"\",y\"\n5\n"));
        // "\"x\"\",y\"" parses to x",y: the doubled quote inside the quoted cell becomes one
        // quote, and the comma stays inside the cell.
        assertArrayEquals(new String[] {"x\",y", "z", "w"}, reader.getNextLine());
        assertArrayEquals(new String[] {"", "\"", "q"}, reader.getNextLine());
        // Leading spaces are kept, and a quote that does not open the cell is literal text. An
        // empty unquoted last cell gives null, whereas the quoted empty cell on the previous line
        // gave "".
        assertArrayEquals(new String[] {" ok", " \"b\"", null}, reader.getNextLine());
        // A blank line reads as null, and reading goes on after it.
        assertNull(reader.getNextLine());
        assertArrayEquals(new String[] {"k", "l", "x\",y"}, reader.getNextLine());
        // A row with fewer cells than the title is padded with null up to three.
        assertArrayEquals(new String[] {"5", null, null}, reader.getNextLine());
    }

    @Test
    public void rewindsAReaderSourceReadToItsEnd() throws Exception {
        // Rewinding also works when the source is a Reader rather than a file path.
        OppoCsvReader reader = new OppoCsvReader(new StringReader("k,v\na,1\nb,2\n"));
        reader.getNextLine();
        reader.getNextLine();
        assertNull(reader.getNextLine());
        assertTrue(reader.movetoFirstLine());
        assertArrayEquals(new String[] {"a", "1"}, reader.getNextLine());
    }

    @Test
    public void detectsByteOrderMarks() throws Exception {
        // Each test file starts with the mark and then holds the same text encoded in the matching
        // charset, so it only reads correctly if the reader decodes by the mark.
        assertTitle(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8");
        assertTitle(new byte[] {(byte) 0xFF, (byte) 0xFE}, "UTF-16LE");
        assertTitle(new byte[] {(byte) 0xFE, (byte) 0xFF}, "UTF-16BE");
    }

    private void assertTitle(byte[] mark, String charset) throws Exception {
        File file = folder.newFile(charset + ".csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mark);
            out.write("名字,\"甲,乙\"\r\n1,2\r\n".getBytes(Charset.forName(charset)));
        }
        OppoCsvReader reader = new OppoCsvReader(file.getPath());
        // Both lines hold two cells, yet each comes back three long with a trailing null.
        assertArrayEquals(new String[] {"名字", "甲,乙", null}, reader.getTitle());
        assertArrayEquals(new String[] {"1", "2", null}, reader.getNextLine());
    }
}
