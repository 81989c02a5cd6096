/*
 * Tests the cue-sheet parser, which fills the OppoCueSheet passed to setCueSheet when parseCue
 * runs. writeCue writes a GB2312 sheet into the temporary folder. The first test parses it without
 * naming a charset and then round-trips the filled sheet through a Parcel. The second parses a
 * UTF-8 sheet that starts with a byte order mark, then a path that does not exist. Track file
 * paths come back joined to the cue file's directory, and start positions come back in
 * milliseconds.
 */
package com.oppo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoCueParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A two-file sheet in GB2312: tracks 1 and 2 in "side a.flac", track 3 in "side b.flac". */
    static File writeCue(File dir) throws Exception {
        File cue = new File(dir, "live album.cue");
        // CRLF line endings and an unquoted Chinese title. Track 2 has a pregap INDEX 00 and a
        // PERFORMER of its own, which tracks 1 and 3 lack.
        Files.write(cue.toPath(), ("REM GENRE Pop\r\n"
                + "PERFORMER \"The Band\"\r\n"
                + "TITLE \"Live At Home\"\r\n"
                + "FILE \"side a.flac\" WAVE\r\n"
                + "  TRACK 01 AUDIO\r\n"
                + "    TITLE \"First Song\"\r\n"
                + "    INDEX 01 00:00:00\r\n"
                + "  TRACK 02 AUDIO\r\n"
                + "    TITLE \"Second Song\"\r\n"
                + "    PERFORMER \"Guest Singer\"\r\n"
                + "    INDEX 00 03:20:00\r\n"
                + "    INDEX 01 03:25:50\r\n"
                + "FILE \"side b.flac\" WAVE\r\n"
                + "  TRACK 03 AUDIO\r\n"
                + "    TITLE 第三首\r\n"
                + "    INDEX 01 00:00:74\r\n").getBytes(Charset.forName("GB2312")));
        return cue;
    }

    @Test
    public void parsesTwoFileSheetAndKeepsItThroughAParcel() throws Exception {
        File dir = folder.getRoot();
        OppoCueParser parser = new OppoCueParser();
        OppoCueSheet sheet = new OppoCueSheet();
        parser.setCueSheet(sheet);
        assertTrue(parser.parseCue(writeCue(dir).getPath()));

        assertEquals("Live At Home", sheet.getTitle());
        assertEquals("The Band", sheet.getPerformer());
        assertEquals(3, sheet.getCueTrackCount());
        // A null performer is expected here: the sheet-level PERFORMER is not copied onto a track
        // that has none.
        assertTrack(sheet.getCueTrack(0), 1, dir + "/side a.flac", "First Song", null, 0);
        // The start comes from INDEX 01, not the INDEX 00 pregap. 03:25:50 is minutes, seconds and
        // frames at 75 per second: 205 s plus 50/75 s is 205666.67 ms, cut to 205666.
        assertTrack(sheet.getCueTrack(1), 2, dir + "/side a.flac", "Second Song", "Guest Singer", 205666);
        // The new FILE line moves track 3 to side b, and its time counts from the start of that
        // file. 00:00:74 is 74/75 s, or 986.67 ms, cut to 986.
        assertTrack(sheet.getCueTrack(2), 3, dir + "/side b.flac", "第三首", null, 986);
        assertNull(sheet.getCueTrack(3));

        Parcel parcel = Parcel.obtain();
        sheet.writeToParcel(parcel, 0);
        // createFromParcel must read from where writeToParcel began, so the position is rewound
        // first.
        parcel.setDataPosition(0);
        OppoCueSheet copy = OppoCueSheet.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(sheet.toString(), copy.toString());
        assertTrack(copy.getCueTrack(1), 2, dir + "/side a.flac", "Second Song", "Guest Singer", 205666);
    }

    @Test
    public void takesFileGivenInsideTrackBeforeItsIndexAndSkipsByteOrderMark() throws Exception {
        File cue = folder.newFile("gapless.cue");
        // Track 2's FILE line comes after its INDEX 00 but before its INDEX 01.
        Files.write(cue.toPath(), ("\uFEFFFILE \"whole.wav\" WAVE\n"
                + "TRACK 01 AUDIO\nINDEX 01 00:00:00\n"
                + "TRACK 02 AUDIO\nINDEX 00 04:00:00\nFILE \"next.wav\" WAVE\nINDEX 01 00:00:00\n"
                + "TRACK 03 AUDIO\nINDEX 01 01:00:00\n").getBytes(Charset.forName("UTF-8")));
        OppoCueParser parser = new OppoCueParser();
        OppoCueSheet sheet = new OppoCueSheet();
        parser.setCueSheet(sheet);
        assertTrue(parser.parseCue(cue.getPath(), "UTF-8"));

        String dir = folder.getRoot().getPath();
        assertEquals(dir + "/whole.wav", sheet.getCueTrack(0).getFilePath());
        // Track 2 takes the file named before its INDEX 01, not the one in force at its INDEX 00.
        assertEquals(dir + "/next.wav", sheet.getCueTrack(1).getFilePath());
        assertEquals(dir + "/next.wav", sheet.getCueTrack(2).getFilePath());
        // Track 3 stays on next.wav, and INDEX 01 01:00:00 is one minute into it, 60000 ms.
        assertEquals(60000, sheet.getCueTrack(2).getStartPos());

        assertFalse(parser.parseCue(dir + "/missing.cue"));
        // The failed parse leaves the sheet with no tracks, though the parse above had given it
        // three.
        assertEquals(0, sheet.getCueTrackCount());
    }

    private static void assertTrack(OppoCueTrack track, int index, String file, String title,
            String performer, int start) {
        assertEquals(index, track.getIndex());
        assertEquals(file, track.getFilePath());
        assertEquals(title, track.getTitle());
        assertEquals(performer, track.getPerformer());
        assertEquals(start, track.getStartPos());
    }
}
