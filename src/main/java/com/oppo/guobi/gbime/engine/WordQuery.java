/*
 * Turns a string of Chinese characters, letters or other characters into six text forms: whole
 * pinyin, first letters, first strokes, '#'-separated syllables, keypad-digit combinations, and
 * pinyin interleaved with each character. Each public queryWordInfo call turns spaces into '#',
 * lazily builds one shared instance (which starts the engine) and clears its buffers, then sets
 * static flags that choose which forms to produce. procQueryInfo then routes the string by its
 * first character to procChnWords or procOtherWords. Both loops call procChineseWord for each
 * ideograph; it asks GBApi for pinyin and stroke codes and appends them to the instance buffers.
 * procQueryInfo finally copies the requested buffers into a WordQueryResult and derives the digit
 * form from the separated string.
 */
package com.oppo.guobi.gbime.engine;

import android.util.Log;

import java.util.regex.Pattern;

/*
 * 功  能：根据输入的汉字或者单词、英文缩写,得到它们的各种拼音/笔画（如果是汉字）信息;
 *         各种信息包括：全拼，首字单首字母，每个音节的首字母，英文名称首字母，各个部份笔画，音节分割的拼音字符串，数字表示的各个音节分割的拼音;
 */

public class WordQuery {

    //class debug info
    private static final String TAG = "WordQuery";

    //Whether the class should print debug info
    private static final boolean DEBUG = false;

    /**
     * The single shared instance, created on the first non-empty query. Its buffers are reused and
     * cleared by every query, so one query must finish before the next one starts.
     */
    private static WordQuery mWordQueryInstance = null;
    /**
     * Input mode passed to GBApi for each ideograph's pinyin lookup; inputModeStroke below is used
     * for the stroke lookup.
     */
    private static final int inputModePinyin = GBMMIInputMode.GBIM_Qwerty_Pinyin;

    //笔画输入对应的inputModeStroke
    private static final int inputModeStroke = GBMMIInputMode.GBIM_Stroke;

    //分隔字符串和字符
    private static final String SEPERATOR_STRING = "#";
    /**
     * Char form of the separator, compared against each input character. Every space in the input
     * has already become this character before processing starts.
     */
    private static final char SEPERATOR_CHAR = '#';

    //汉语字符类型和其他字符类型
    private static final int CHAR_TYPE_CHINESE_WORD = 0;
    /**
     * Returned by whichType for anything that is neither '#' nor in the ideograph range. A string
     * whose first char gets this type goes through procOtherWords.
     */
    private static final int CHAR_TYPE_OTHER_CHAR = 1;

    //保存输入字符串的拼音及笔画的变量，初始化为空字符串;
    private String mWholePinyinStr = "";
    /**
     * Instance buffers filled during one query by procChineseWord and the two loops; resetBuf
     * empties them at the start of every query.
     */
    private String mFirstPinyinStr = "";
    private String mFirstStrokesStr = "";
    private String mWholePinyinSeperatedStr = "";
    private String mPinyinWithWord = "";

    //汉字笔画对应unicode
    private static final int mHengValue = '一';
    /**
     * All five stroke characters lie inside the range checked by whichType, so they reach
     * procChineseWord, which falls back to the character itself when the engine gives no strokes
     * for it.
     */
    private static final int mShuValue = '丨';
    private static final int mPieValue = '丿';
    private static final int mNaValue = '丶';
    private static final int mZheValue = '乛';

    //app当前运行目录
    private static final String APP_DIR = "/data/data/com.oppo.ime/";

    //每页要求获取的中文、英文候选词的个数
    private static final int MAX_CN_WORD_COUNT_PER_PAGE = 6;
    /**
     * Both page sizes are used only as arguments to the engine initializer in initEngine.
     */
    private static final int MAX_EN_WORD_COUNT_PER_PAGE = 6;

    //根据flag值，来决定提取哪些信息类型；不带flag查询时全部提取
    //拼音后跟对应汉字的字符串
    public static final int QUERY_PINYIN_WITH_WORD = 1 << 20;

    //用数字键表示的组合拼音字符串
    public static final int QUERY_COMBINED_PINYIN = 1 << 16;

    //音节之间用#分隔的拼音字符串
    public static final int QUERY_PINYIN_SEPERATED = 1 << 12;

    //全拼字符串，不带标调；
    public static final int QUERY_WHOLE_PINYIN = 1 << 8;

    //各个汉字的首笔画字符串；
    public static final int QUERY_FIRST_STROKE = 1 << 4;

    //各个音节的首字母字符串；
    public static final int QUERY_FIRST_PINYIN = 1 << 0;

    //Which kinds of information the current query generates
    private static boolean mQueryPinyinWithWord = true;
    /**
     * Static switches read by all the processing methods. initQueryFlag sets them from a bit mask
     * and resetQueryFlagToTrue turns them all on. They keep their values between queries until the
     * next public call sets them again.
     */
    private static boolean mQueryCombinedPinyin = true;
    private static boolean mQueryPinyinSeperated = true;
    private static boolean mQueryWholePinyin = true;
    private static boolean mQueryFirstStroke = true;
    private static boolean mQueryFirstPinyin = true;
    /**
     * Holds one query's output. Every field starts as the empty string and stays empty when its
     * flag is off, so callers get "" rather than null for a form they did not request.
     */
    public static class WordQueryResult {

        /**
         * Package-private, so results can only be created inside this package; procQueryInfo makes
         * a fresh one per query.
         */
        WordQueryResult() {
        }

        String mWholePinyinStr = "";
        String mFirstPinyinStr = "";
        String mFirstStrokesStr = "";
        String mWholePinyinSeperatedStr = "";
        /**
         * Filled from the '#'-separated pinyin by getCombinePinyinStrRepressByNum, in the shape
         * '#one#two#all#'.
         */
        String mCombinePinyinStrRepressByNum = "";
        String mPinyinWithWordStr = "";

		public String getWholePinyinStr() {
			return mWholePinyinStr;
		}

		public String getFirstPinyinStr() {
			return mFirstPinyinStr;
		}

		public String getFirstStrokesStr() {
			return mFirstStrokesStr;
		}

		public String getWholePinyinSeperatedStr() {
			return mWholePinyinSeperatedStr;
		}

		public String getCombinePinyinStrRepressByNum() {
			return mCombinePinyinStrRepressByNum;
		}

		public String getPinyinWithWordStr() {
			return mPinyinWithWordStr;
		}
        
    }
    
    /**
     * Runs a query with all six forms enabled; returns null for null or empty input.
     */
    public static WordQueryResult queryWordInfo(String words) {

        //pre queryWordInfo
        String separatedWords = preProcessQuery(words);
        if (null == separatedWords) {
            return null;
        }

        //Reset query flag to true
        resetQueryFlagToTrue();

        return mWordQueryInstance.procQueryInfo(separatedWords);
    }

    /**
     * A zero mask means all forms, the same as the one-argument call. Any other mask enables only
     * the forms whose QUERY_ bits are set. For example, QUERY_WHOLE_PINYIN | QUERY_FIRST_PINYIN =
     * 0x101 yields just those two, and the other four fields stay empty.
     */
    public static WordQueryResult queryWordInfo(String words, int queryFlag) {
        if (0 == queryFlag) {
            return queryWordInfo(words);
        }

        //pre queryWordInfo
        String separatedWords = preProcessQuery(words);
        if (null == separatedWords) {
            return null;
        }
        //Init query flag
        initQueryFlag(queryFlag);

        // Flags are set after preProcessQuery and before processing, because procQueryInfo and its
        // helpers read them while they fill the buffers.
        return mWordQueryInstance.procQueryInfo(separatedWords);
    }

    /**
     * Rejects null or empty input, maps each space to '#', and readies the shared instance with
     * empty buffers. Returns the converted string, or null when there is nothing to query.
     */
    private static String preProcessQuery(String words) {
        //1,words 如果为null 则返回null，退出
        if (null == words) {
            Log.i(TAG, "The param words's length is 0, return null");
            return null;
        }

        //1,words 长度不为0，才处理
        int strLen = words.length();
        if (0 == strLen) {
            Log.i(TAG, "The param words's length is 0, return null");
            return null;
        }

        //2,将words 中的空格，替换为#
        String separatedWords = words.replaceAll(" ", SEPERATOR_STRING);
        if (null == separatedWords) {
            Log.i(TAG, "The length of tmpWords is 0, return null");
            return null;
        }
        strLen = separatedWords.length();
        if (0 == strLen) {
            Log.i(TAG, "The length of tmpWords is 0, return null");
            return null;
        }

        //3,处理中的成员变量清空，没有开始则先创建
        if (null == mWordQueryInstance) {
            // The first query builds the instance, whose constructor initialises the engine.
            createInstance();
        }
        // Clears the previous query's results, which are kept in instance fields rather than
        // locals.
        mWordQueryInstance.resetBuf();

        return separatedWords;
    }

    /**
     * Each flag is tested against its own bit. For example, 0x11 turns on first stroke and first
     * pinyin only.
     */
    private static void initQueryFlag(int queryFlag) {
        //Parse flag
        mQueryPinyinWithWord = (0 != (queryFlag & QUERY_PINYIN_WITH_WORD));
        mQueryCombinedPinyin = (0 != (queryFlag & QUERY_COMBINED_PINYIN));
        mQueryPinyinSeperated = (0 != (queryFlag & QUERY_PINYIN_SEPERATED));
        mQueryWholePinyin = (0 != (queryFlag & QUERY_WHOLE_PINYIN));
        mQueryFirstStroke = (0 != (queryFlag & QUERY_FIRST_STROKE));
        mQueryFirstPinyin = (0 != (queryFlag & QUERY_FIRST_PINYIN));
    }
    private static void resetQueryFlagToTrue() {
        mQueryPinyinWithWord = true;
        mQueryCombinedPinyin = true;
        mQueryPinyinSeperated = true;
        mQueryWholePinyin = true;
        mQueryFirstStroke = true;
        mQueryFirstPinyin = true;
    }
    private static void createInstance() {
        mWordQueryInstance = new WordQuery();
    }

    /**
     * Private, so instances come only from createInstance.
     */
    private WordQuery() {
        initEngine();
    }

    /**
     * Starts the engine with APP_DIR and the two page sizes. If the initializer throws, the
     * exception is logged and the constructor still returns normally; a false result also just
     * returns.
     */
    private void initEngine() {
    	boolean bIsSCMode = true;
    	boolean initRes = false;
        try {
        	initRes = GBMMIEngineInitor.initGuobiMMIEngine(APP_DIR, false, MAX_CN_WORD_COUNT_PER_PAGE, MAX_EN_WORD_COUNT_PER_PAGE);
		} catch (Exception ex) {
			Log.e(TAG, "GBMMIEngineInitor.initGuobiMMIEngine throw Exception");
            ex.printStackTrace();
            return;
		}
		
        if (!initRes) {
        	return;
        }
    }

    /**
     * Empties every buffer read by procQueryInfo. The digit form has no buffer because it is
     * derived at the end of each query.
     */
    private void resetBuf() {
        mWholePinyinStr = "";
        mFirstPinyinStr = "";
        mFirstStrokesStr = "";
        mWholePinyinSeperatedStr = "";
        mPinyinWithWord = "";
    }

    /**
     * Fills the buffers through the Chinese or the other path, then copies only the flagged forms
     * into a new result. The separated form gets a leading '#' if it lacks one, so a buffer such
     * as 'ab#zhong' becomes '#ab#zhong'. The digit form is derived from that prefixed string.
     */
    private WordQueryResult procQueryInfo(String words) {
        //1，如果该字符串是个汉字
        //procChnWords

        //2，如果该字符串不是个汉字
        //procOtherWords

        WordQueryResult queryRes = new WordQueryResult();
        char firstChar = 0;
        int strLen = words.length();
        firstChar = words.charAt(0);
        if (0 == firstChar) {
            return null;
        }

        //Identify the string's type and  obtain query result
        // A leading '#', which is also what a leading space becomes, counts as Chinese and takes
        // procChnWords.
        switch (stringsType(firstChar)) {
        case CHAR_TYPE_CHINESE_WORD:
            procChnWords(words);
            break;
        default:
            procOtherWords(words);
            break;
        }

        //Combination the query result   
        if (mQueryWholePinyin) {
            queryRes.mWholePinyinStr = mWholePinyinStr;
        }
        if (mQueryFirstPinyin) {
            queryRes.mFirstPinyinStr = mFirstPinyinStr;
        }
        if (mQueryFirstStroke) {
            queryRes.mFirstStrokesStr = mFirstStrokesStr;
        }
        if (mQueryPinyinWithWord) {
            queryRes.mPinyinWithWordStr = mPinyinWithWord;
        }
        // The separated buffer is filled whenever either the separated form or the combined form
        // is requested, because the combined form is built from it.
        String seperatedStr = mWholePinyinSeperatedStr;
        if (0 != seperatedStr.length() && SEPERATOR_CHAR != seperatedStr.charAt(0)) {
            //1，分隔字符串的首字符不是#时才插入该#;否则不插入
            seperatedStr = SEPERATOR_STRING + seperatedStr;
        }
        if (mQueryPinyinSeperated) {
            queryRes.mWholePinyinSeperatedStr = seperatedStr;
        }
        if (mQueryCombinedPinyin) {
            //2，num的形式用以表示2，3，4键；如拼音n，用num表示为6
            queryRes.mCombinePinyinStrRepressByNum = getCombinePinyinStrRepressByNum(seperatedStr);
        }

        return queryRes;
    }

    /**
     * Converts '#'-separated pinyin into keypad digits and returns '#one#two#all#'. 'one' keeps
     * the first key of each syllable but all keys of the last; 'two' keeps all keys of the first
     * syllable and the first key of the rest; 'all' keeps every key. For '#ni#hao': one = 6+426 =
     * '6426', two = 64+4 = '644', all = '64426', giving '#6426#644#64426#'.
     */
    private String getCombinePinyinStrRepressByNum(String wholePinyinSeperatedStr) {
        //1，将拼音分割字符串分割为多个拼音字符串
        //依据#对整个分割字符串进行分裂成多个拼音字符串
        String res = "";

        if (null == wholePinyinSeperatedStr) {
            return res;
        }

        int len = wholePinyinSeperatedStr.length();
        // An empty string or a lone '#' leaves nothing after the prefix is dropped, so the result
        // is ''.
        if (len <= 1) {
            return res;
        }

        //1.2去掉前面的#
        String subStr = wholePinyinSeperatedStr.substring(1, len);
        if (null == subStr) {
            return res;
        }

        if (subStr.length() <= 0) {
            return res;
        }

        //1.3对subStr进行分裂，依据#进行分裂
        String splitter = Pattern.quote(SEPERATOR_STRING);
        String[] pinyinStrArr = subStr.split(splitter);
        if (null == pinyinStrArr) {
            return res;
        }

        if (pinyinStrArr.length <= 0) {
            return res;
        }

        //2，遍历pinyinStrArr
        String combineStr = "";
        String pinyinStrOne = "";
        String pinyinStrTwo = "";
        String pinyinStrThree = "";

        String pinyinStr = "";
        char pinyinChar = 0;
        String strOfCharToNum = "";
        char[] pinyinChars = null;
        // With a single syllable, i is both 0 and the last index, so one, two and all each get
        // every key; '#a' gives '#2#2#2#'.
        for (int i = 0; i < pinyinStrArr.length; i++) {
            pinyinStr = pinyinStrArr[i];
            if (null == pinyinStr) {
                continue;
            }

            pinyinChars = pinyinStr.toCharArray();
            for (int j = 0; j < pinyinChars.length; j++) {
                pinyinChar = pinyinChars[j];
                //2.1 取当前字符
                //2.2 得到相对应的num的表示形式 如拼音n--->num形式6
                strOfCharToNum = fromCharToNumStr(pinyinChar);

                //2.3 开始组装拼音num表示的字符串
                if ((pinyinStrArr.length - 1) == i) {
                    pinyinStrOne = pinyinStrOne + strOfCharToNum;
                } else {
                    //pinyinStrOne
                    if (0 == j) {
                        pinyinStrOne = pinyinStrOne + strOfCharToNum;
                    }
                }

                //pinyinStrTwo
                if (0 == i) {
                    pinyinStrTwo = pinyinStrTwo + strOfCharToNum;
                } else {
                    if (0 == j) {
                        pinyinStrTwo = pinyinStrTwo + strOfCharToNum;
                    }
                }

                //pinyinStrThree 将所有不为#的拼音字符转换为num表示
                pinyinStrThree = pinyinStrThree + strOfCharToNum;
            }
        }

        //3，将pinyinStrOne,pinyinStrTwo,pinyinStrThree组合成一个字符串
        if (null != pinyinStrThree) {
            //首字母是#
            combineStr = combineStr + SEPERATOR_STRING;

            if (null != pinyinStrOne) {
                combineStr = combineStr + pinyinStrOne;
                combineStr = combineStr + SEPERATOR_STRING;
            }

            if (null != pinyinStrTwo) {
                combineStr = combineStr + pinyinStrTwo;

                combineStr = combineStr + SEPERATOR_STRING;
            }

            if (null != pinyinStrThree) {
                combineStr = combineStr + pinyinStrThree;

                combineStr = combineStr + SEPERATOR_STRING;
            }
        } else {
            return res;
        }

        return combineStr;
    }

    /**
     * Maps a lowercase letter to its phone-keypad digit (abc=2 through wxyz=9). Any other char,
     * such as an uppercase letter or a digit, is returned unchanged, so 'A' stays 'A'.
     */
    private String fromCharToNumStr(char c) {
        String res = "";
        switch (c) {
        case 'a':
        case 'b':
        case 'c':
            res = "2";
            return res;
        case 'd':
        case 'e':
        case 'f':
            res = "3";
            return res;
        case 'g':
        case 'h':
        case 'i':
            res = "4";
            return res;
        case 'j':
        case 'k':
        case 'l':
            res = "5";
            return res;
        case 'm':
        case 'n':
        case 'o':
            res = "6";
            return res;
        case 'p':
        case 'q':
        case 'r':
        case 's':
            res = "7";
            return res;
        case 't':
        case 'u':
        case 'v':
            res = "8";
            return res;
        case 'w':
        case 'x':
        case 'y':
        case 'z':
            res = "9";
            return res;
        default:
            res = String.valueOf(c);
            return res;
        }
    }

    /**
     * Handles a string whose first char is an ideograph or '#'. Ideographs go to procChineseWord,
     * which adds its own '#'; other characters are copied raw into the whole, separated and
     * with-word buffers. Once a non-ideograph appears, later ideographs add no first letters or
     * strokes. For '你好#ab', if the engine returns 'ni' and 'hao': whole 'nihaoab', first 'nh',
     * separated '#ni#hao#ab', with-word 'ni你hao好ab'.
     */
    private void procChnWords(String words) {
        //1，循环处理字符串中的每个字，并综合各个信息
        //1.1 处理首字母；依据首字母的汉字，或者英文
        //1.2 按位循环时，因为不一定跟音节个数一一对应，所以，按位处理拼音

        char curChar = 0;

        int strLen = words.length();
        boolean getAllInfo = true;
        boolean metSeparator = false;
        int index = 0;
        for (index = 0; index < strLen; index++) {
            curChar = words.charAt(index);
            if (0 == curChar) {
                continue;
            }

            //1，处理'#'
            if (SEPERATOR_CHAR == curChar) {
                // A '#' (an input space) emits nothing by itself; it only marks that the next
                // non-ideograph starts a new segment.
                metSeparator = true;
                continue;
            }

            //2，分析是否是汉字
            switch (whichType(curChar)) {
            case CHAR_TYPE_CHINESE_WORD:
                procChineseWord(curChar, getAllInfo);
                // An ideograph already writes its own leading '#', so the pending separator is
                // dropped rather than doubled.
                if (metSeparator) {

                    //2.1 检查是否遇到过#,如果遇到过则重置之
                    metSeparator = false;
                }
                break;
            default:
            	//遇到非汉字后，之后的汉字不再写首字母和笔画
                getAllInfo = false;
                String curCharStr = "";
                curCharStr = String.valueOf(curChar);
                if (mQueryWholePinyin) {
                    mWholePinyinStr = mWholePinyinStr + curCharStr;
                }

                if (mQueryPinyinSeperated || mQueryCombinedPinyin) {
                    // Only the first non-ideograph after a separator gets a '#', so 'ab' stays one
                    // segment: '#ab' rather than '#a#b'.
                    if (metSeparator) {
                        mWholePinyinSeperatedStr = mWholePinyinSeperatedStr + SEPERATOR_STRING;
                    }

                    mWholePinyinSeperatedStr = mWholePinyinSeperatedStr + curCharStr;
                }

                metSeparator = false;
                
                if (mQueryPinyinWithWord) {
                    mPinyinWithWord = mPinyinWithWord + curCharStr;
                }

                break;
            }
        }
    }

    /**
     * Handles a string whose first char is neither an ideograph nor '#'. The first-letter form is
     * just that raw first char. getAllInfo stays false, so later ideographs add pinyin but no
     * first letters or strokes. For 'ab#中' with engine pinyin 'zhong': first 'a', whole 'abzhong',
     * separated 'ab#zhong'.
     */
    private void procOtherWords(String words) {
        char curChar = 0;

        //处理首字母
        char firstChar = words.charAt(0);
        if (0 != firstChar) {
            mFirstPinyinStr = mFirstPinyinStr + String.valueOf(firstChar);
        }
        //对整个words中的各个字符进行处理
        boolean getAllInfo = false;
        int strLen = words.length();
        int index = 0;
        boolean metSeparator = false;
        for (index = 0; index < strLen; index++) {
            curChar = words.charAt(index);
            if (0 == curChar) {
                continue;
            }

            //1，处理'#'
            if (SEPERATOR_CHAR == curChar) {
                metSeparator = true;
                continue;
            }

            //2，分析是否是汉字
            switch (whichType(curChar)) {
            case CHAR_TYPE_CHINESE_WORD:
                procChineseWord(curChar, getAllInfo);
                if (metSeparator) {

                    //2.1 检查是否遇到过#,如果遇到过则重置之
                    metSeparator = false;
                }
                break;
            default:
                String curCharStr = "";
                curCharStr = String.valueOf(curChar);
                if (mQueryWholePinyin) {
                    mWholePinyinStr = mWholePinyinStr + curCharStr;
                }

                if (mQueryPinyinSeperated || mQueryCombinedPinyin) {
                    if (metSeparator) {
                        mWholePinyinSeperatedStr = mWholePinyinSeperatedStr + SEPERATOR_STRING;
                    }

                    mWholePinyinSeperatedStr = mWholePinyinSeperatedStr + curCharStr;
                }
                metSeparator = false;
                if (mQueryPinyinWithWord) {
                    mPinyinWithWord = mPinyinWithWord + curCharStr;
                }
                break;
            }
        }

        //查询words对应的笔画信息，由于不是汉字，所以没有笔画信息
        mFirstStrokesStr = "";
    }

    /**
     * Looks up one ideograph and appends its pinyin to the requested buffers. When getAllInfo is
     * set, it also appends the first pinyin letter and the first stroke.
     */
    private void procChineseWord(char word, boolean getAllInfo) {
        //1，得到query的结果;放到实例变量中，作为成员变量；
        char[] pinyinResBuf = null;
        char[] strokeResBuf = null;

        String pinyinResStr = "";
        
        //先转换得到字符串
        char[] chars = new char[1] ;
        chars[0] = word;
        String wordString = new String( chars );
        
        //1，查询拼音
        int wordCode = wordString.codePointAt(0);

      // The pinyin lookup runs only when some pinyin-based form is requested. Otherwise
      // pinyinResStr stays '' and the length check below skips every pinyin append.
      if (mQueryFirstPinyin || mQueryWholePinyin || mQueryPinyinSeperated || mQueryPinyinWithWord || mQueryCombinedPinyin) {
		GBApi.reset();
		pinyinResStr = GBApi.word2CodesByInputmod(inputModePinyin, wordCode, 0);
	}
      
        //2，查询笔画
      if (getAllInfo) {
		if (mQueryFirstStroke) {
			GBApi.reset();
			String strokeString = GBApi.word2CodesByInputmod(inputModeStroke,
					wordCode, 0);
			if (null != strokeString) {
				strokeResBuf = strokeString.toCharArray();
			} else {
				
				Log.e(TAG, "wordQuery word result is null");
			}
			
			// When there is no stroke data, a basic stroke char stands for itself. Any other
			// ideograph returns here, which also skips its pinyin, so that character adds nothing
			// to any buffer.
			if (null == strokeResBuf) {
				Log.i(TAG,"couldn't query any stroke information from engine");
				switch (word) {
				case mHengValue:
				case mShuValue:
				case mPieValue:
				case mNaValue:
				case mZheValue:
					strokeResBuf = new char[1];
					strokeResBuf[0] = word;
					break;
				default:
					// 不是基本笔画，直接返回
					return;
				}
			}
			String firstStroke;
			// Only the first stroke code is kept, giving one stroke per ideograph.
			if (0 != strokeResBuf[0]) {
				firstStroke = numStrToStroke(strokeResBuf[0]);
			} else {
				firstStroke = "";
			}

			mFirstStrokesStr = mFirstStrokesStr + firstStroke;
		}
      }

		// A null pinyin leaves every pinyin buffer unchanged for this character, although its
		// stroke may already have been added above.
		if (pinyinResStr == null) {
			Log.i(TAG, "couldn't query any pinyin information from engine");
			return;
		}

		if (0 != pinyinResStr.length()) {
			// 格式化拼音字符串
			if (getAllInfo && mQueryFirstPinyin) {
				// Takes the first letter of the syllable, so 'hao' contributes 'h'.
				mFirstPinyinStr = mFirstPinyinStr + String.valueOf(pinyinResStr.charAt(0));
			}
			
			if (mQueryWholePinyin) {
				mWholePinyinStr = mWholePinyinStr + pinyinResStr;
			}

			if (mQueryPinyinSeperated || mQueryCombinedPinyin) {
				// Each syllable is prefixed with '#', so 'ni' then 'hao' gives '#ni#hao'.
				mWholePinyinSeperatedStr = mWholePinyinSeperatedStr
						+ SEPERATOR_STRING + pinyinResStr;
			}

			if (mQueryPinyinWithWord) {
				// The pinyin comes before its character, as in 'ni你'.
				mPinyinWithWord = mPinyinWithWord + pinyinResStr + word;
			}
		}
    }

    /**
     * Maps a basic stroke char to its digit '1' through '5' and anything else to ''.
     * numStrToStroke is the reverse mapping.
     */
    private String strokeToNumStr(char stroke) {
        String strokeNum = "";
        char strokeNumValue = 0;

        if ('一' == stroke) {
            strokeNumValue = '1';
        } else if ('丨' == stroke) {
            strokeNumValue = '2';
        } else if ('丿' == stroke) {
            strokeNumValue = '3';
        } else if ('丶' == stroke) {
            strokeNumValue = '4';
        } else if ('乛' == stroke) {
            strokeNumValue = '5';
        }

        if (0 != strokeNumValue) {
            strokeNum = String.valueOf(strokeNumValue);
        } else {
            strokeNum = "";
        }

        return strokeNum;
    }

    /**
     * Maps '1' through '5' to the five basic stroke chars; for example, '4' gives '丶'.
     */
    private String numStrToStroke(char num) {
        String strokeStr = "";
        char strokeChar = 0;

        switch (num) {
        case '1':
            strokeChar = '一';
            break;
        case '2':
            strokeChar = '丨';
            break;
        case '3':
            strokeChar = '丿';
            break;
        case '4':
            strokeChar = '丶';
            break;
        case '5':
            strokeChar = '乛';
            break;
        default:
            break;
        }

        strokeStr = strokeStr + strokeChar;
        return strokeStr;
    }

    private void procOtherTypeWord(char word) {
    }

    /**
     * A string's type is the type of its first char, so '中abc' takes the Chinese path and 'abc中'
     * the other path.
     */
    private int stringsType(char firstChar) {
        //如果字符串的首字母是汉字，则认为该字符串是汉语；否则为其他类型字符串；
        //针对单个字符进行分析
        return whichType(firstChar);
    }

    // 判断单个字符的类型，'#'也视为汉字类型
    private int whichType(char word) {
        //1，判断字符是否是汉字
        if (SEPERATOR_CHAR == word) {
            return CHAR_TYPE_CHINESE_WORD;
        }

        // 0x4E00 to 0x9FA5 lies in the CJK Unified Ideographs block. Characters outside it,
        // including full-width punctuation, count as other.
        if ((word >= 0x4e00) && (word <= 0x9fa5)) {
            return CHAR_TYPE_CHINESE_WORD;
        }

        return CHAR_TYPE_OTHER_CHAR;
    }

    /**
     * Writes each field at info level, or an error line when a field is null.
     */
    private void logQueryRes(WordQueryResult queryRes) {
        if (null == queryRes) {
            Log.e(TAG, "logQueryRes:null == queryRes, return;");
            return;
        }
        if (null != queryRes.mWholePinyinStr) {
        	Log.i(TAG, "logQueryRes:queryRes.mWholePinyinStr = " + queryRes.mWholePinyinStr);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mWholePinyinStr == null.");
        }

        if (null != queryRes.mFirstPinyinStr) {
        	Log.i(TAG, "logQueryRes:queryRes.mFirstPinyinStr = " + queryRes.mFirstPinyinStr);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mFirstPinyinStr == null.");
        }

        if (null != queryRes.mFirstStrokesStr) {
        	Log.i(TAG, "logQueryRes:queryRes.mFirstStrokesStr = " + queryRes.mFirstStrokesStr);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mFirstStrokesStr == null.");
        }

        if (null != queryRes.mWholePinyinSeperatedStr) {
        	Log.i(TAG, "logQueryRes:queryRes.mWholePinyinSeperatedStr = " + queryRes.mWholePinyinSeperatedStr);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mWholePinyinSeperatedStr == null.");
        }

        if (null != queryRes.mCombinePinyinStrRepressByNum) {
        	Log.i(TAG, "logQueryRes:queryRes.mCombinePinyinStrRepressByNum = " + queryRes.mCombinePinyinStrRepressByNum);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mCombinePinyinStrRepressByNum == null.");
        }

        if (null != queryRes.mPinyinWithWordStr) {
        	Log.i(TAG, "logQueryRes:queryRes.mPinyinWithWordStr = " + queryRes.mPinyinWithWordStr);
        } else {
        	Log.e(TAG, "logQueryRes:queryRes.mPinyinWithWordStr == null.");
        }
    }
}
