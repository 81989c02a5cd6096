/*
 * Tests the static GBMMIEngineInitor against user dictionary files in a temporary folder. Before
 * each test the static user buffers are dropped and the engine is initialised afresh with given
 * per-page counts. The tests then add, delete, clear and save user words, restart to see saved
 * words read back, and switch input modes to see which dictionary a word belongs to. Words the
 * engine already knows, such as 中国 and hello, report SELF_MAKE_WORD_RES_HAS_EXIST from the start.
 */
package com.oppo.guobi.gbime.engine;

import static com.oppo.guobi.gbime.engine.GBMMIEngineInitor.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GBMMIEngineInitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder path with a trailing slash; file names are appended to it directly, as saved() does.
     */
    private String dir;

    @Before
    public void startWithNewUserDictionaries() {
        dir = tmp.getRoot() + "/";
        assertTrue(startNewProcess(6));
    }

    /** The engine's statics live as long as the process: drop the user buffers a process holds. */
    private boolean startNewProcess(int perPage) {
        // Nulling the user buffers makes the next initialisation start from the files in dir. That
        // is how the reload check in userWordsAreAddedOnceSavedAndReadBack shows that saved words
        // come back.
        mScUDB = mTwUDB = mEnUDB = mScCnUDB = mTwCnUDB = null;
        setEngineChnType(true);
        return initGuobiMMIEngine(dir, true, perPage, perPage);
    }

    private String saved(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dir + name)), UTF_8);
    }

    @Test
    public void startsWithTheShippedDictionariesAndCreatesTheUserFiles() {
        // Initialisation leaves all five user dictionary files present in dir.
        for (String name : new String[] {CHN_UDB, CHN_CNUDB, TW_CHN_UDB, TW_CHN_CNUDB, EN_UDB}) {
            assertTrue(name, new File(dir + name).isFile());
        }
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("中国"));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("hello"));
        assertTrue(ensureEngineInit(dir, true));
        assertTrue(resetGuobiMMIEngine());
        assertTrue(shutDownGuobiMMIEngine());
    }

    @Test
    public void userWordsAreAddedOnceSavedAndReadBack() throws IOException {
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("测试"));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("测试"));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("robolectric"));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("robolectric"));
        // An empty or null word gives SELF_MAKE_WORD_ERROR instead of an existence result.
        assertEquals(SELF_MAKE_WORD_ERROR, addSelfMakeWord(""));
        assertEquals(SELF_MAKE_WORD_ERROR, addSelfMakeWord(null));

        assertTrue(saveSelfMakedWordsDate(dir));
        // The saved files have the fixed lengths UDB_LEN and CNUDB_LEN, however few words they
        // hold.
        assertEquals(UDB_LEN, new File(dir + CHN_UDB).length());
        assertEquals(CNUDB_LEN, new File(dir + CHN_CNUDB).length());
        // The saved data contains the words as UTF-8 text: the Chinese word is in CHN_UDB and the
        // Latin one in EN_UDB.
        assertTrue(saved(CHN_UDB).contains("测试"));
        assertTrue(saved(EN_UDB).contains("robolectric"));

        // After a restart from the saved files, both words are found as existing.
        assertTrue(startNewProcess(6));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("测试"));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("robolectric"));
    }

    @Test
    public void deletedAndClearedWordsLeaveTheSavedDictionary() throws IOException {
        addSelfMakeWord("测试");
        addSelfMakeWord("汉字");
        assertTrue(deleteSelfMakeWord("测试"));
        // Deleting a word that is no longer present returns false.
        assertFalse(deleteSelfMakeWord("测试"));
        assertTrue(saveSelfMakedWordsDate(dir));
        assertFalse(saved(CHN_UDB).contains("测试"));
        assertTrue(saved(CHN_UDB).contains("汉字"));

        // After clearing, both words can be added again as new.
        assertTrue(clearSelfMakeWord(dir));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("测试"));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("汉字"));
    }

    @Test
    public void traditionalModesSwitchToTheTraditionalDictionaries() {
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("测试"));
        // In Cangjie mode 测试, added just before, is new again, while 中國 is already known: words
        // are kept per dictionary, and this mode uses another one.
        assertTrue(changeGuobiInputMode(GBMMIInputMode.GBIM_Cangjie, 6, 6));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("中國"));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("测试"));

        assertTrue(changeGuobiInputMode(GBMMIInputMode.GBIM_Explicit_Alphabetic, 6, 6));
        // The last log line under the class's tag confirms the mode change succeeded.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GBMMIEngineInitor");
        assertEquals("changeGuobiInputMode:Change input mode ok.", logs.get(logs.size() - 1).msg);
        // Stroke mode finds 测试 from the first dictionary again and treats 中國 as new.
        assertTrue(changeGuobiInputMode(GBMMIInputMode.GBIM_Stroke, 6, 6));
        assertEquals(SELF_MAKE_WORD_RES_HAS_EXIST, addSelfMakeWord("测试"));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("中國"));
        assertTrue(changeGuobiInputMode(GBMMIInputMode.GBIM_Korean, 6, 6));
    }

    @Test
    public void perPageCountsOfTheStartForceNoReloadOnAModeSwitch() {
        // The process starts with 8 per page and the mode switch asks for 8 as well. The new word
        // then shows up in the mScUDB buffer held since the start.
        assertTrue(startNewProcess(8));
        assertTrue(changeGuobiInputMode(GBMMIInputMode.GBIM_Predictive, 8, 8));
        assertEquals(SELF_MAKE_WORD_RES_OK, addSelfMakeWord("测试"));
        assertTrue(new String(mScUDB, UTF_8).contains("测试"));
    }

    @Test
    public void clearFileDataEmptiesOnlyAnExistingFile() throws IOException {
        File file = tmp.newFile("words");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // An existing file is truncated to zero length with true returned; a missing path gives
        // false.
        assertTrue(clearFileData(file.getPath()));
        assertEquals(0, file.length());
        assertFalse(clearFileData(dir + "missing"));
    }
}
