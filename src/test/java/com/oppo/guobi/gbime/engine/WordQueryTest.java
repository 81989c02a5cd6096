/*
 * Checks WordQuery.queryWordInfo, which derives from text its whole pinyin, first letters, first
 * strokes, '#'-separated pinyin, a keypad-digit form and pinyin interleaved with the characters.
 * Without flags all fields are filled; with flags only the requested fields are filled and the
 * rest stay empty. Latin letters are kept as they are, and empty input returns null.
 */
package com.oppo.guobi.gbime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oppo.guobi.gbime.engine.WordQuery.WordQueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordQueryTest {

    @Test
    public void chineseTextGivesPinyinInitialsStrokesAndKeypadForms() {
        // The space between the two characters adds nothing to the outputs, which read as if the
        // text were "中国".
        WordQueryResult result = WordQuery.queryWordInfo("中 国");
        assertEquals("zhongguo", result.getWholePinyinStr());
        assertEquals("zg", result.getFirstPinyinStr());
        assertEquals("丨丨", result.getFirstStrokesStr());
        assertEquals("#zhong#guo", result.getWholePinyinSeperatedStr());
        assertEquals("#9486#946644#94664486#", result.getCombinePinyinStrRepressByNum());
        assertEquals("zhong中guo国", result.getPinyinWithWordStr());
    }

    @Test
    public void flagsFillOnlyTheirFields() {
        WordQueryResult result = WordQuery.queryWordInfo("中国", WordQuery.QUERY_COMBINED_PINYIN);
        assertEquals("#9486#946644#94664486#", result.getCombinePinyinStrRepressByNum());
        assertEquals("", result.getWholePinyinSeperatedStr());
        assertEquals("", result.getWholePinyinStr());

        result = WordQuery.queryWordInfo("女人",
                WordQuery.QUERY_WHOLE_PINYIN | WordQuery.QUERY_FIRST_STROKE);
        assertEquals("nvren", result.getWholePinyinStr());
        assertEquals("乛丿", result.getFirstStrokesStr());
        assertEquals("", result.getFirstPinyinStr());
        assertEquals("", result.getCombinePinyinStrRepressByNum());
    }

    @Test
    public void textStartingWithLatinKeepsItsFirstLetterOnTheKeypad() {
        // With only Latin letters, the separated form is one group holding the text as it is.
        WordQueryResult result = WordQuery.queryWordInfo("ab");
        assertEquals("#ab", result.getWholePinyinSeperatedStr());
        assertEquals("#22#22#22#", result.getCombinePinyinStrRepressByNum());

        result = WordQuery.queryWordInfo("a中");
        assertEquals("azhong", result.getWholePinyinStr());
        assertEquals("a", result.getFirstPinyinStr());
        // A leading Latin letter has no stroke, so first strokes stay empty even though 中 follows.
        assertEquals("", result.getFirstStrokesStr());
        assertEquals("#294664#29#294664#", result.getCombinePinyinStrRepressByNum());
        // Empty input returns null instead of a result with empty fields.
        assertNull(WordQuery.queryWordInfo(""));
    }
}
