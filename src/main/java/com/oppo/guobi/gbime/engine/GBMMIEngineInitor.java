/*
 * Loads the input engine's dictionary data into static byte arrays, hands it to GBApi, and keeps
 * the engine's language and input mode in step with the caller. initGuobiMMIEngine, or
 * ensureEngineInit when the two init flags are not both set, first reads four system dictionaries,
 * allocates five user buffers and can fill them from files under appDir. GBMMIInit then loads the
 * static data, initializes the engine, attaches the user buffers and sets the options.
 * changeGuobiInputMode maps a mode to a language and runs GBMMIInit again when the simplified or
 * traditional choice, or a page size, changes. saveSelfMakedWordsDate writes the same user buffers
 * back to files, and all of this state is static and shared by every caller without
 * synchronization.
 */
package com.oppo.guobi.gbime.engine;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: GBMMIEngineInitor
 * @Description: 负责挂载国笔数据,初始化国笔引擎,国笔自造词的新造,导出,加载功能.<br >
 *               需要您调用 initGuobiMMIEngine()函数 首先初始化国笔引擎.<br>
 *               如果切换输入模式,请调用changeGuobiInputMode函数 <br >
 */

public class GBMMIEngineInitor {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "GBMMIEngineInitor";
    /**
     * Gates most of the debug and info logging below; error logs and some info logs are written
     * whatever its value.
     */
    private static final boolean DEBUG = true;

    /**
     * 系统静态词库在assets中的路径
     */
    private static final String SYSTEM_DICT_SIMPLE_CN = "guobi/gb_sc.ebd";
    /**
     * Like the simplified path above, these are relative names that readData looks up on the class
     * path first and then in the system AssetManager.
     */
    private static final String SYSTEM_DICT_TAIWAN_CN = "guobi/gb_tc.ebd";
    private static final String SYSTEM_DICT_ENGLISH = "guobi/gb_en.ebd";
    private static final String SYSTEM_DICT_MARS = "guobi/gb_mars.ebd";

    /**
     * 简体中文自造词文件名称
     */
    public final static String CHN_UDB = "chn.udb";

    /**
     * 英文自造词文件名称
     */
    public final static String EN_UDB = "en.udb";

    /**
     * 繁体中文自造词文件名称
     */
    public final static String TW_CHN_UDB = "tw_chn.udb";

    /**
     * 用户词库和自造词的数据的保存的缓冲区的最大容量
     */
    public final static int UDB_LEN = 65536;

    /**
     * 简体中文个人热造词文件名称
     */
    public final static String CHN_CNUDB = "chn.cnudb";

    /**
     * 繁体中文个人热造词文件名称
     */
    public final static String TW_CHN_CNUDB = "tw_chn.cnudb";

    /**
     * 个人热造词和自造词的相关数据的保存的缓冲区的最大容量
     */
    public final static int CNUDB_LEN = 32768;

    /**
     * 个人热造词和自造词的相关数据保存的缓冲区
     */
    static byte[] mScCnUDB;
    /**
     * Traditional counterpart of mScCnUDB, CNUDB_LEN bytes once created; GBMMIInit attaches it
     * together with mTwUDB when mUseSimpleChn is false.
     */
    static byte[] mTwCnUDB;

    /**
     * 自定义"开始自造词"提示 GBMMIEngineInitor.strBeginMakeWordDefaultTip.
     */
    public static final char[] strBeginMakeWordDefaultTip = { 'B', 'e', 'g',
            'i', 'n', 'M', 'a', 'k', 'e', 'W', 'o', 'r', 'd', '\0' };

    /**
     * 自定义"完成保存"提示 GBMMIEngineInitor.strOkToAddMakeWordDefaultTip.
     */
    public static final char[] strOkToAddMakeWordDefaultTip = { 'O', 'k', 'T',
            'o', 'A', 'd', 'd', 'W', 'o', 'r', 'd', '\0' };

    /**
     * 自定义开始自造词提示
     */
    public static char[] strBeginMakeWord;

    /**
     * 自定义完成保存提示
     */
    public static char[] strOkToAddMakeWord;

    /**
     * 简体中文预测引擎的静态数据
     */
    static byte[] mScData;

    /**
     * 英文预测引擎的静态数据
     */
    static byte[] mEnData;

    /**
     * 繁体中文预测引擎的静态数据
     */
    static byte[] mTwCnData;

    /**
     * 火星文静态数据
     */
    static byte[] mMarsData;

    /**
     * 简体中文自造词和用户词库的数据
     */
    static byte[] mScUDB;

    /**
     * 英文自造词和用户词库的数据
     */
    static byte[] mEnUDB;

    /**
     * 繁体中文自造词和用户词库的相关数据
     */
    static byte[] mTwUDB;

    /**
     * @Field: mChnDataLen 简体中文静态数据长度 <br >
     */
    private static int mChnDataLen = 0;

    /**
     * @Field: mDoneChnEngineInit 中文引擎初始化标志 <br >
     */
    private static boolean mDoneChnEngineInit = false;

    /**
     * @Field: mDoneLatinEngineInit 国笔字母引擎初始化标志 <br >
     */
    private static boolean mDoneLatinEngineInit = false;

    /**
     * @Field: mDoneLoadData 数据加载标志 <br >
     */
    private static boolean mDoneLoadData = false;

    /**
     * 加词前词汇已在引擎系统词库或用户动态词库中存在
     */
    private static final int ENGINE_SELF_MAKE_WORD_RES_REPEAT = -23;

    /**
     * 简体中文自造词失败：加词前词汇已在引擎简体中文静态词库或用户动态词库中存在
     */
    private static final int ENGINE_SELF_MAKE_WORD_RES_REPEAT_CN = 222;

    /**
     * 英文加词失败：加词前词汇已在引擎英文静态词库或用户动态词库中存在
     */
    private static final int ENGINE_SELF_MAKE_WORD_RES_REPEAT_EN = 233;

    /**
     * @Description 添加自造词返回参数之：添加成功
     */
    public static final int SELF_MAKE_WORD_RES_OK = 0;

    /**
     * @Description 添加自造词返回参数之：要添加的词汇已经存在
     */
    public static final int SELF_MAKE_WORD_RES_HAS_EXIST = 1;

    /**
     * @Description 添加自造词返回参数之：输入字符串非法
     */
    public static final int SELF_MAKE_WORD_ERROR = 2;

    /**
     * 控制引擎简体中文候选每页最大展示词汇数量
     */
    private static int mMaxCnWordCountPerPage = 6;

    /**
     * English page size from the last successful GBMMIInit; changeGuobiInputMode compares it with
     * the requested value to decide whether the engine must be re-initialized.
     */
    private static int mMaxEnWordCountPerPage = 6;

    /**
     * 当前引擎是否输入简体中文
     */
    private static boolean mUseSimpleChn = true;

    /**
     * Read only in changeGuobiInputMode, so a change made through the setter below reaches the
     * engine at the next mode switch, not immediately.
     */
    private static boolean mIsMarsLangueOpen = false;

    /**
     * Only stores the flag; no engine call is made here.
     */
    public static void setMarsLangueOpen(boolean isOpen){
        mIsMarsLangueOpen = isOpen;
    }

    /**
     * 系统字典数据加载标识：static，标识系统字典数据是否已经加载过
     */
    private static boolean mLoadSystemDictsFlag = false;

    /**
     * 控制引擎简体中文候选每页最大展示词汇数量
     */
    private static final int MAX_CN_WORD_COUNT_PER_PAGE = 6;

    /**
     * 控制引擎英文候选每页最大展示词汇数量
     */
    private static final int MAX_EN_WORD_COUNT_PER_PAGE = 6;


    /**
     * @Description 设置系统字典数据加载标识，如果已经加载了系统字典数据，则设置其标识为true，否则为false
     * @param flag
     * @return void
     */
    public static void setLoadSystemDictFlag(boolean flag) {
        // Setting true makes loadSystemDictsData skip reading entirely and leave the four data
        // arrays as they are, and setting false makes the next LoadData read all four again.
        mLoadSystemDictsFlag = flag;
    }

    /**
     * @Title: setEngineChnType
     * @Description: 设置引擎简体中文还是繁体中文
     * @param isSimpleChn true：简体中文；false：繁体中文
     * @return void 返回类型
     */
    public static void setEngineChnType(boolean isSimpleChn) {
        // Read by GBMMIInit to pick the static data and user buffers, so it only takes effect at
        // the next initialization; changeGuobiInputMode may overwrite it from the mode it is
        // given.
        mUseSimpleChn = isSimpleChn;
    }

    /**
     * @Title: setChnDataLen
     * @Description: 设置简体中文静态数据长度
     * @param value 数据长度
     * @return void 返回类型
     */
    public static void setChnDataLen(int value) {
        // Only stores the value in mChnDataLen; ensureEngineInit sets it just before initializing.
        mChnDataLen = value;
    }

    /**
     * @Title: setSelfMakeWordTip
     * @Description: 设置自造词开始和结束提示
     * @param beginMakeWordTip 开始自造词提示
     * @param okToAddWordTip 完成保存提示
     * @return void 返回类型
     */
    public static void setSelfMakeWordTip(char[] beginMakeWordTip,
                                          char[] okToAddWordTip) {

        // A non-empty tip is copied into a new array one char longer so the engine gets a
        // '\0'-terminated string; for example a 3-char tip becomes a 4-char array with '\0' at
        // index 3.
        if (null != beginMakeWordTip && 0 != beginMakeWordTip.length) {
            strBeginMakeWord = new char[beginMakeWordTip.length + 1];
            System.arraycopy(beginMakeWordTip, 0, strBeginMakeWord, 0,
                    beginMakeWordTip.length);
            strBeginMakeWord[beginMakeWordTip.length] = '\0';
        } else {
            // Null or empty input falls back to the shared default array by reference, which
            // already ends in '\0', so no copy is made.
            strBeginMakeWord = strBeginMakeWordDefaultTip;
        }

        // Same copy-and-terminate rule as the begin tip, applied independently, so one tip can use
        // the default while the other is custom.
        if (null != okToAddWordTip && 0 != okToAddWordTip.length) {
            strOkToAddMakeWord = new char[okToAddWordTip.length + 1];
            System.arraycopy(okToAddWordTip, 0, strOkToAddMakeWord, 0,
                    okToAddWordTip.length);
            strOkToAddMakeWord[okToAddWordTip.length] = '\0';
        } else {
            strOkToAddMakeWord = strOkToAddMakeWordDefaultTip;
        }
    }

    /**
     * @param: @param beginMakeWordTip
     * @param: @param okToAddWordTip
     * @return boolean 返回类型
     * @Title: changeSelfMakeWordTip
     * @Description: 改变自造词提示
     */
    public static boolean changeSelfMakeWordTip(char[] beginMakeWordTip,
                                                char[] okToAddWordTip) {
        // Always reports success, because setSelfMakeWordTip has no failure path.
        setSelfMakeWordTip(beginMakeWordTip, okToAddWordTip);
        return true;
    }

    /**
     * @param: @param  appDir 指定应用路径，内部通过加载此路径下的词库等资源文件完成的中文自造词数据、
     *             中文个人热词和英文自造词数据初始化
     * @param: @param fromIme true：读取appDir下的用户词库数据；false：不读取用户词库数据
     * @return boolean 返回类型
     * @Title: initGuobiMMIEngine
     * @Description: 国笔引擎初始化
     */
    public static boolean initGuobiMMIEngine(String appDir, boolean fromIme,
                                             int maxCnWordCountPerPage, int maxEnWordCountPerPage) {

        // appDir is later joined to the file names by plain concatenation, so it must end with a
        // path separator; for a directory "d/" the simplified user file is read from "d/chn.udb".
        // The engine is initialized only after every load step has succeeded.
        if (null == appDir) {
            Log.e(TAG, "null == appDir, return false");
            return false;
        }

        // 加载国笔引擎相关资源
        if (!LoadData(appDir, fromIme)) {
            Log.e(TAG, "load date failed, return false");
            return false;
        }

        // Page sizes are stored only if GBMMIInit succeeds, so a failed call here leaves the
        // previous values in place.
        if (!GBMMIInit(maxCnWordCountPerPage, maxEnWordCountPerPage)) {
            Log.e(TAG, "call GBMMIInit() failed, return false");
            return false;
        }

        return true;
    }

    /**
     * @Description 国笔引擎关闭
     * @return boolean
     */
    public static boolean shutDownGuobiMMIEngine() {
        // Shutdown and reset make the same GBApi.reset call; both treat 0 as success and any other
        // value as failure.
        if (GBApi.reset() == 0) {
            Log.d(TAG, "shutDownGuobiMMIEngine: success");
            return true;
        }

        Log.e(TAG, "shutDownGuobiMMIEngine: failed");
        return false;
    }

    /**
     * @Description 重置国笔引擎
     * @return boolean
     */
    public static boolean resetGuobiMMIEngine() {
        // changeGuobiInputMode calls this before and after re-initializing, and ignores its result
        // there.
        if (GBApi.reset() == 0) {
            Log.d(TAG, "resetGuobiMMIEngine: success");
            return true;
        }

        Log.e(TAG, "resetGuobiMMIEngine: failed");
        return false;
    }

    /**
     * @Title: LoadData
     * @Description: 加载国笔引擎所有资源，只有加载成功了，才会进行相关资源的挂载
     * @param @appDir 应用路径，内部通过加载此路径下的词库等资源文件完成的中文自造词数据、
     *             中文个人热词和英文自造词数据初始化
     * @param @fromIme true：读取用户词库数据；false：只加载系统词库并创建用户数据缓冲区
     * @return boolean 返回类型
     */
    private static boolean LoadData(String appDir, boolean fromIme) {
        // System dictionaries come first because GBMMIInit passes these arrays straight to
        // loadLanguageDB.
        if (!loadSystemDictsData()) {
            Log.e(TAG, "load system dictionaries' data failed!");
            return false;
        }

        // Buffers are created even when fromIme is false, so the engine always has user arrays to
        // attach and saveSelfMakedWordsDate always has data to write.
        if (!createUserDictsDataBuffers()) {
            Log.e(TAG, "create self make words data array failed!");
            return false;
        }

        // Without fromIme the user buffers keep whatever they hold: zeroes when just created, or
        // earlier contents when they already existed.
        if (!fromIme) {
            return true;
        }

        // Any single failed user-file read makes the whole load fail, although the buffers filled
        // before it keep their new data.
        return readUserDictsData(appDir);
    }

    /**
     * @Title: loadSystemDictsData
     * @Description: 从assets加载国笔引擎相关的系统静态字典文件，包括简体中文、繁体中文、英文和火星文
     * @return boolean 返回类型：false：表示加载系统字典数据异常；true：表示加载系统字典数据成功
     */
    private static boolean loadSystemDictsData() {
        // Resources.getSystem() gives framework assets rather than the app's own; readData uses
        // this manager only when the class-path lookup finds nothing.
        AssetManager amToLoadInvariableDictionary = Resources.getSystem().getAssets();

        // Reads stop at the first dictionary that fails, in the order simplified, traditional,
        // English, Mars; the flag stays false, so the next call reads all four again from the
        // start.
        if (!mLoadSystemDictsFlag) {
            mScData = readData(amToLoadInvariableDictionary,
                    SYSTEM_DICT_SIMPLE_CN);
            if (null == mScData) {
                Log.e(TAG, "load system dict failed, dictName = "
                        + SYSTEM_DICT_SIMPLE_CN);
                return false;
            }
            Log.i(TAG, "load system dict success, dictName = "
                    + SYSTEM_DICT_SIMPLE_CN);

            mTwCnData = readData(amToLoadInvariableDictionary,
                    SYSTEM_DICT_TAIWAN_CN);
            if (null == mTwCnData) {
                Log.e(TAG, "load system dict failed, dictName = "
                        + SYSTEM_DICT_TAIWAN_CN);
                return false;
            }
            Log.i(TAG, "load system dict success, dictName = "
                    + SYSTEM_DICT_TAIWAN_CN);

            mEnData = readData(amToLoadInvariableDictionary,
                    SYSTEM_DICT_ENGLISH);
            if (null == mEnData) {
                Log.e(TAG, "load system dict failed, dictName = "
                        + SYSTEM_DICT_ENGLISH);
                return false;
            }
            Log.i(TAG, "load system dict success, dictName = "
                    + SYSTEM_DICT_ENGLISH);

            mMarsData = readData(amToLoadInvariableDictionary,
                    SYSTEM_DICT_MARS);
            if (null == mMarsData) {
                Log.e(TAG, "load system dict failed, dictName = "
                        + SYSTEM_DICT_MARS);
                return false;
            }
            Log.i(TAG, "load system dict success, dictName = "
                    + SYSTEM_DICT_MARS);

            // Set only after all four reads succeed, so later initializations reuse the arrays
            // without touching the assets.
            mLoadSystemDictsFlag = true;
        }

        return true;
    }

    /**
     * @Title: createUserDictsDataBuffers
     * @Description: 创建用户数据的缓存区，用于保存来自引擎的用户数据，以及个人热词的数据
     * @return boolean 返回类型：false：表示异常；true：表示正常
     */
    private static boolean createUserDictsDataBuffers() {

        // Each buffer is allocated only when it is still null, so repeated initializations reuse
        // the same arrays that the engine was given before and that the save and read paths use.
        if (null == mScUDB) {
            mScUDB = new byte[UDB_LEN];
            if (null == mScUDB) {
                Log.e(TAG, "createUserDictsDataBuffers:create mScUDB falied!");
                return false;
            }
        }

        if (null == mTwUDB) {
            mTwUDB = new byte[UDB_LEN];
            if (null == mTwUDB) {
                Log.e(TAG, "createUserDictsDataBuffers:create mTwUDB falied!");
                return false;
            }
        }

        if (null == mEnUDB) {
            mEnUDB = new byte[UDB_LEN];
            if (null == mEnUDB) {
                Log.e(TAG, "createUserDictsDataBuffers:create mEnUDB falied!");
                return false;
            }
        }

        // Hot-word buffers are half the size of the user dictionary buffers: CNUDB_LEN is 32768
        // bytes against UDB_LEN's 65536.
        if (null == mScCnUDB) {
            mScCnUDB = new byte[CNUDB_LEN];
            if (null == mScUDB) {
                Log.e(TAG, "createUserDictsDataBuffers:create mScCnUDB falied!");
                return false;
            }
        }

        if (null == mTwCnUDB) {
            mTwCnUDB = new byte[CNUDB_LEN];
            if (null == mTwUDB) {
                Log.e(TAG,
                        "createUserDictsDataBuffers:create mTwCnUDB falied!");
                return false;
            }
        }

        return true;
    }

    /**
     * @Title: readUserDictsData
     * @Description: 读取用户数据（包括从引擎API获取的用户数据，以及个人热词数据等）
     * @param: @param appDir指定文件路径
     * @return boolean
     */
    private static boolean readUserDictsData(String appDir) {
        // Files are read in the order simplified, traditional, English, then the two hot-word
        // files, and the method stops at the first failure. The name of each file is appended
        // directly to appDir.
        boolean readRes = false;
        readRes = readDataFromApkFile(appDir + CHN_UDB, mScUDB);
        if (!readRes) {
            Log.e(TAG, "read simple chinese user dictionary failed!");
            return false;
        }
        // 读取繁体中文用户词库数据
        readRes = readDataFromApkFile(appDir + TW_CHN_UDB, mTwUDB);
        if (!readRes) {
            Log.e(TAG, "read taiWan chinese user dictionary failed!");
            return false;
        }

        // 读取英文用户词库数据
        readRes = readDataFromApkFile(appDir + EN_UDB, mEnUDB);
        if (!readRes) {
            Log.e(TAG, "read english user dictionary failed!");
            return false;
        }

        // 读取简体中文个人热词数据
        readRes = readDataFromApkFile(appDir + CHN_CNUDB, mScCnUDB);
        if (!readRes) {
            Log.e(TAG, "read simple chinese user dictionary failed!");
            return false;
        }

        // 读取繁体中文个人热词数据
        readRes = readDataFromApkFile(appDir + TW_CHN_CNUDB, mTwCnUDB);
        if (!readRes) {
            Log.e(TAG, "read taiWan chinese user dictionary failed!");
            return false;
        }

        Log.i(TAG, "read user dictionary ok!");
        return true;
    }

    /**
     * @Title: readDataFromApkFile
     * @Description: 读取指定路径文件到具体的dst: byte数组数据中，文件不存在时先创建空文件
     * @param: @param entireFileName文件的完整路径
     * @param: @param dst用于存储文件数据的byte数组
     * @return boolean true：读取数据成功；false：读取数据失败or异常
     */
    private static boolean readDataFromApkFile(String entireFileName,
                                               byte[] dst) {

        // A null path or a missing or empty buffer fails before any file is touched.
        if (null == entireFileName) {
            Log.e(TAG, "readDataFormApkFile:null == entireFileName");
            return false;
        }
        if (null == dst || 0 >= dst.length) {
            Log.e(TAG, "readDataFormApkFile:null == dst || dst.length <= 0");
            return false;
        }

        FileInputStream fileInputStream = null;
        try {
            File dataFile = new File(entireFileName);
            // A missing file is created empty, so a first run succeeds; reading an empty file
            // leaves dst unchanged.
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            // Any failure while creating or opening the file, such as a missing directory, is
            // caught here and returns false.
            fileInputStream = new FileInputStream(dataFile);
        } catch (Exception exc) {
            Log.e(TAG, "load file failed, return false. fileName = "
                    + entireFileName);
            Log.e(TAG, "exc = " + exc);
            return false;
        }

        if (null == fileInputStream) {
            Log.e(TAG, "load file failed, return false. fileName = "
                    + entireFileName);
            return false;
        }

        try {
            try {
                // A single read of at most dst.length bytes, with the count ignored; a file
                // shorter than the buffer fills only its first bytes, and bytes past dst.length
                // are not read.
                fileInputStream.read(dst);
                Log.i(TAG, "load file success, fileName = " + entireFileName);
            } finally {
                // The inner finally closes the stream even when read throws, and the outer catch
                // turns either IOException into false.
                fileInputStream.close();
            }

        } catch (IOException exc) {
            Log.e(TAG, "load file failed, return false. fileName = "
                    + entireFileName);
            Log.e(TAG, "exception = " + exc);
            return false;
        }

        return true;
    }

    /**
     * @Title: GBMMIInit
     * @Description: 内部调用国笔引擎API完成引擎参数设置、静态数据和用户数据导入、以及初始化引擎
     * @return boolean 返回类型
     */
    private static boolean GBMMIInit(int maxCnWordCountPerPage,
                                     int maxEnWordCountPerPage) {
        // ret is overwritten by each engine call, so only the results of initialize and of the
        // Chinese user-data attach decide success. Failures from the loadLanguageDB calls and from
        // the English attach are only logged.
        int ret = 0;
        if (DEBUG) {
            Log.d(TAG, "GBMMIInit:mUseSimpleChn = " + mUseSimpleChn);
        }
        try {
            // Only one Chinese variant is loaded, under the same GBL_Chinese language slot, so
            // switching between simplified and traditional needs a reset and a fresh GBMMIInit.
            if (mUseSimpleChn) {
                Log.d(TAG, "GBMMIInit:load simple chinese data.");
                // 加载简体中文静态数据（语言4：中文）
                ret = GBApi.loadLanguageDB(GBMMILanguage.GBL_Chinese, 0, mScData);
                if (ret == 0) {
                    Log.i(TAG, "GBMMIInit:load chinese system data success");
                } else {
                    Log.e(TAG, "GBMMIInit:load chinese system data failed");
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "GBMMIInit:load taiwan chinese data.");
                }
                // 加载繁体中文静态数据
                ret = GBApi.loadLanguageDB(GBMMILanguage.GBL_Chinese, 0, mTwCnData);
                if (ret == 0) {
                    Log.i(TAG,
                            "GBMMIInit:load traditional chinese system data success");
                } else {
                    Log.e(TAG,
                            "GBMMIInit:load traditional chinese system data failed");
                }
            }

            // 加载英文静态数据（语言9：英文）
            ret = GBApi.loadLanguageDB(GBMMILanguage.GBL_English, 0, mEnData);
            // A failed English load does not stop initialization; it is only logged.
            if (ret == 0) {
                Log.i(TAG, "GBMMIInit:load english system data success");
            } else {
                Log.e(TAG, "GBMMIInit:load english system data failed");
            }

            //加載火星文静态数据
            ret = GBApi.loadLanguageDB(GBMMILanguage.GBL_Mars, 0, mMarsData);
            // Mars data is loaded on every initialization, whatever the state of
            // mIsMarsLangueOpen.
            if (ret == 0) {
                Log.i(TAG, "GBMMIInit:load english system data success");
            } else {
                Log.e(TAG, "GBMMIInit:load english system data failed");
            }

            // Static language data is loaded before initialize and user data is attached after it;
            // a non-zero result here is the only failure that returns before any attach.
            ret = GBApi.initialize();
            if (ret != 0) {
                Log.e(TAG, "GBMMIInit:init guobi engine failed");
                return false;
            }
            Log.i(TAG, "GBMMIInit:init guobi engine success");

            // 挂载英文自造词、用户词库
            ret = GBApi.udbAttach(GBMMILanguage.GBL_English, 0, mEnUDB);
            // The English user data is attached whatever the Chinese variant, and its failure does
            // not change the final result.
            if (ret == 0) {
                Log.i(TAG, "GBMMIInit:load english user data success");
            } else {
                Log.e(TAG, "GBMMIInit:load english user data failed");
            }

            // The same flag chose the static data above, so the user buffers attached here always
            // belong to the variant that was loaded.
            if (mUseSimpleChn) {
                if (DEBUG) {
                    Log.d(TAG,
                            "GBMMIInit:init engine mode to simple chinese, pinyin mode.");
                }
                // Language and input mode are set before chnudbAttach; changeGuobiInputMode sets
                // them again afterwards for the mode the caller asked for.
                GBApi.setCurLanguage(GBMMILanguage.GBL_Chinese, 0);
                GBApi.setCurInputMode(GBMMIInputMode.GBIM_Pinyin);
                ret = GBApi
                        .chnudbAttach(GBMMILanguage.GBL_Chinese, 0,
                                mScUDB, mScCnUDB);
                // Logged at error level whatever its value, unlike the success and failure
                // messages just below.
                Log.e(TAG, "GBMMIInit : GBApi.chnudbAttach = " + ret);
                if (ret == 0) {
                    Log.i(TAG,
                            "GBMMIInit:load chinese single word predict and remenber data success");
                } else {
                    Log.e(TAG,
                            "GBMMIInit:load chinese single word predict and remenber  failed");
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG,
                            "GBMMIInit:init engine mode to taiwan chinese, canjie mode.");
                }
                GBApi.setCurLanguage(GBMMILanguage.GBL_Chinese, 0);
                // This branch passes the literal mode value 4 where the simplified branch uses a
                // named constant.
                GBApi.setCurInputMode(4);
                ret = GBApi.chnudbAttach(GBMMILanguage.GBL_Chinese, 0,
                        mTwUDB, mTwCnUDB);
                if (ret == 0) {
                    Log.i(TAG,
                            "GBMMIInit:load traditional chinese single word predict and remenber data success");
                } else {
                    Log.e(TAG,
                            "GBMMIInit:load traditional chinese single word predict and remenber  failed");
                }
            }

            // 初始化引擎配置
            initEngineOption();

            // Only ret from chnudbAttach is tested here, so success means the engine initialized
            // and the Chinese user data attached.
            if (0 == ret) {
                Log.i(TAG, "GBMMIInit success.");
                mDoneChnEngineInit = true;
                mDoneLatinEngineInit = true;
                // Stored only on success, which lets changeGuobiInputMode detect a changed page
                // size and force another initialization.
                mMaxCnWordCountPerPage = maxCnWordCountPerPage;
                mMaxEnWordCountPerPage = maxEnWordCountPerPage;
            } else {
                Log.e(TAG, "GBMMIInit failed, return false.");
                mDoneChnEngineInit = false;
                mDoneLatinEngineInit = false;

                return false;
            }
        } catch (Exception exc) {
            // Any exception from the engine calls clears both flags, so the next ensureEngineInit
            // tries the full initialization again.
            mDoneChnEngineInit = false;
            mDoneLatinEngineInit = false;
            Log.e(TAG, "GBMMIInit throw Exception");
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @return void
     * @Title: initEngineOption
     * @Description: 初始化国笔引擎配置选项
     */
    private static void initEngineOption() {
        // ==========================================================================================
        // 1.十二键处理规则设置
        // ==========================================================================================
        // 笔画笔顺输入，通配符\时混合输出笔顺码
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_CHINESE,
                GBMMIEngineChineseConfig.GBCFG_SET_STROKE_WILDCHAR_SHOW,
                GBChnEngineDefine.EB_WILDCARD);
        // 设置使用短语联想
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_CHINESE,
                GBMMIEngineChineseConfig.GBCFG_ASSOCIATE_INTEPCT, 1);
        // 识别模糊音
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_CHINESE,
                GBMMIEngineChineseConfig.GBCFG_TRANSLATE_INPUT_STRING, 1);
        // 拼音在选字前就输出音节，否则选字后再输出音节
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_CHINESE,
                GBMMIEngineChineseConfig.GBCFG_OUT_ZI_SYLLABLE, 1);


        // ==========================================================================================
        // 2.QWerty输入：
        // ==========================================================================================
        // 第一候选总是输入串本身
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_ALPHABETIC,
                GBMMIEngineAlphabeticConfig.GBALP_INPUTSTRING_IS_FIRST_CANDIDATE,
                1);
        // 打开首字母简拼联想功能
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_ALPHABETIC,
                GBMMIEngineAlphabeticConfig.GBALP_FIRST_KEY_ASSOC, 1);
        // Each call passes an engine id, an option id and a value; the return values are ignored
        // throughout, so a rejected option goes unnoticed.
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_ALPHABETIC,
                GBMMIEngineAlphabeticConfig.GBALP_SET_AVOID_PATENT_SYMBOL, 1);

        // ==========================================================================================
        // 3.功能设置：
        // ==========================================================================================
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_UAW_Confirm, 1);
        // The remaining function and alphabetic options are each set to 1 in the same way; they
        // are applied on every GBMMIInit.
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_Paging_By_Lower, 1);
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_ALPHABETIC,
                GBMMIEngineAlphabeticConfig.GBALP_CLOSE_AVOID_PATENT, 1);
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_Get_Only_Lower, 1);
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_UAW, 1);
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_Open_Associat, 1);
        GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                GBMMIEngineFunctionConfig.GBFO_Alp_UAW_Support_Tchscr, 1);
    }

    /**
     * @Title: readData
     * @Description: 从assets中读取指定资源，失败时返回null
     */
    private static byte[] readData(AssetManager am, String name) {
        try {
            // SDK 35's framework assets can't hold the dictionaries: they ship on the class path.
            InputStream is = GBMMIEngineInitor.class.getClassLoader().getResourceAsStream(name);
            // Falls back to the system AssetManager when the class-path lookup returns null; if
            // open throws, the catch below returns null.
            if (is == null) {
                is = am.open(name);
            }
            if (is == null) {
                Log.i(TAG, "read Data! open fail 1!");
                return null;
            }
            // The buffer size comes from available(), and zero or a negative count is treated as
            // failure, so an empty resource yields null.
            int length = is.available();
            if (length <= 0) {
                Log.i(TAG, "read Data! open fail 2!");
                return null;
            }
            // The allocation here always returns a non-null array or throws.
            byte[] buf = new byte[length];
            if (buf == null) {
                Log.i(TAG, "read Data! open fail 3!");
                return null;
            }
            // A single read call fills the buffer, and only a -1 result counts as failure.
            if (is.read(buf, 0, length) == -1) {
                Log.i(TAG, "read Data! open fail 4!");
                return null;
            }
            // The stream is closed only on the success path.
            is.close();
            return buf;
        } catch (Exception ex) {
            Log.i(TAG, "read Data! open fail 5!");
            Log.e(TAG, " ex  " + ex);
            return null;
        }
    }

    /**
     * 将数据写入指定路径的文件
     * @param path 文件路径
     * @param data 要写入的数据
     * @return true：写入成功；false：写入失败
     */
    private static boolean saveData(String path, byte[] data) {
        // The buffer is written whole, so every saved file is exactly its buffer's length: 65536
        // bytes for a .udb file and 32768 for a .cnudb file.
        FileOutputStream fileOutputStream = null;
        try {
            // An unopenable path, such as a missing directory, returns false with nothing logged.
            fileOutputStream = new FileOutputStream(path);
        } catch (FileNotFoundException exc) {
            return false;
        }

        if (null == fileOutputStream) {
            return false;
        }

        try {
            try {
                // data must be non-null; the only caller, saveSelfMakedWordsDate, checks this
                // before calling.
                fileOutputStream.write(data, 0, data.length);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException exc) {
            return false;
        }

        return true;
    }

    /**
     * @Description 导出自造词和用户词库数据到指定路径
     * @param appDir 保存路径
     * @return boolean 全部保存成功返回true
     */
    public static boolean saveSelfMakedWordsDate(String appDir) {
        // All five files are attempted even after one fails, so a single failure does not stop the
        // others from being written.
        boolean ret = true;
        // A null buffer counts as a failure, which happens only before createUserDictsDataBuffers
        // has run.
        if (null == mScUDB || !saveData(appDir + CHN_UDB, mScUDB)) {
            ret = false;
        }
        if (null == mScCnUDB || !saveData(appDir + CHN_CNUDB, mScCnUDB)) {
            ret = false;
        }

        if (null == mTwUDB || !saveData(appDir + TW_CHN_UDB, mTwUDB)) {
            ret = false;
        }
        if (null == mTwCnUDB || !saveData(appDir + TW_CHN_CNUDB, mTwCnUDB)) {
            ret = false;
        }

        if (null == mEnUDB || !saveData(appDir + EN_UDB, mEnUDB)) {
            ret = false;
        }
        return ret;
    }

    /**
     * @return boolean true: 引擎已经初始化或初始化成功, false: 引擎初始化失败
     * @Title: ensureEngineInit
     * @Description: 输入法入口在接受第一个输入前，应该保证引擎初始化
     */
    public static boolean ensureEngineInit(String appDir, boolean fromIme) {
        // Both flags are set and cleared together in GBMMIInit, so this is true only after a
        // successful initialization.
        if (false != mDoneLatinEngineInit && false != mDoneChnEngineInit) {
            return true;
        }
        // 引擎没有初始化，初始化引擎
        if (DEBUG) {
            Log.i(TAG, "ensureEngineInit: need to init engine first. Now init....");
        }

        // The value is only stored; nothing shown reads mChnDataLen.
        setChnDataLen(7);
        if (initGuobiMMIEngine(appDir, fromIme, MAX_CN_WORD_COUNT_PER_PAGE,
                MAX_EN_WORD_COUNT_PER_PAGE)) {
            if (DEBUG) {
                Log.i(TAG, "ensureEngineInit:init engine ok!");
            }
            return true;
        }

        Log.i(TAG, "ensureEngineInit:init engine failed!");
        return false;
    }

    /**
     * @Description 添加自造词
     * @param str 自造词字符串:可以是汉字或英文字符串
     * @return SELF_MAKE_WORD_RES_OK、SELF_MAKE_WORD_RES_HAS_EXIST或SELF_MAKE_WORD_ERROR
     */
    public static int addSelfMakeWord(String str) {
        if (DEBUG) {
            Log.i(TAG, "addLatinSelfMakeWord1:str = " + str);
        }
        // Stays -1 only if an exception occurs before udbAddPhrase returns, and the catch below
        // handles that case.
        int procResult = -1;
        if (null == str) {
            if (DEBUG) {
                Log.i(TAG, "addChnSelfMakeWord:null == shWord, return false!");
            }
            return SELF_MAKE_WORD_ERROR;
        }

        // Compared with the empty string, this matches only an empty input; a string of spaces is
        // passed on to the engine.
        if (str.equalsIgnoreCase("")) {
            if (DEBUG) {
                Log.i(TAG, "addChnSelfMakeWord:shWord is empty, return false!");
            }
            return SELF_MAKE_WORD_ERROR;
        }

        // 由于引擎对字符串处理的特殊性，需要拼接此特殊的END符号
        String newString = addEndChar(str);
        // The word is added to whichever language the engine currently has selected; nothing here
        // chooses the language.
        if (DEBUG) {
            Log.i(TAG, "addLatinSelfMakeWord:newString = " + newString);
        }
        try {
            // The second argument is passed as null.
            procResult = GBApi.udbAddPhrase(newString, null);
            if (DEBUG) {
                Log.i(TAG, "addChnSelfMakeWord:result = " + procResult);
            }

            // Only 0 counts as success.
            if (0 == procResult) {
                if (DEBUG) {
                    Log.i(TAG, "addChnSelfMakeWord:proc ok!");
                }
                return SELF_MAKE_WORD_RES_OK;
            }

            // Results 222 (Chinese) and 233 (English) are reported as an existing word. Every
            // other non-zero result, and any exception, maps to SELF_MAKE_WORD_ERROR.
            if (ENGINE_SELF_MAKE_WORD_RES_REPEAT_CN == procResult
                    || ENGINE_SELF_MAKE_WORD_RES_REPEAT_EN == procResult) {
                if (DEBUG) {
                    Log.i(TAG,
                            "addChnSelfMakeWord:the word has exist in the engine!");
                }
                return SELF_MAKE_WORD_RES_HAS_EXIST;
            }

            if (DEBUG) {
                Log.i(TAG, "addChnSelfMakeWord:proc failed!");
            }
            return SELF_MAKE_WORD_ERROR;
        } catch (Exception error) {
            if (DEBUG) {
                Log.i(TAG, "addChnSelfMakeWord:proc failed!");
            }
            return SELF_MAKE_WORD_ERROR;
        }
    }

    /**
     * @Description 国笔引擎要求自造词尾后拼接特殊END符号:'\0'
     * @param word 自造词
     * @return 以'\0'结尾的字符串
     */
    private static String addEndChar(String word) {
        // Keeps an input that already ends in '\0' unchanged, so the terminator is never doubled.
        if (word.endsWith("\0")) {
            return word;
        }

        // For example "ab" becomes a 3-char string, 'a', 'b', '\0'.
        return word + "\0";
    }

    /**
     * @Description 删除自造词数据
     * @param shWord 要删除的词
     * @return 删除成功返回true
     */
    public static boolean deleteSelfMakeWord(String shWord) {
        // The word goes to the engine as given, without the '\0' that addSelfMakeWord appends, and
        // only a result of 0 counts as success.
        if (0 == GBApi.udbDeletePhrase(shWord)) {
            return true;
        }

        return false;
    }

    /**
     * @Description 清空自造词数据
     * @return 清空成功返回true
     */
    public static boolean clearSelfMakeWord(String appDir) {
        // appDir is not used, and no file is touched; only the engine's Chinese user data is
        // reset.
        return 0 == GBApi.resetChnUDBData();
    }

    /**
     * @Title: clearFileData
     * @Description: 清空指定文件内容
     * @param path 文件路径
     * @return boolean 文件存在且可写并重建成功时返回true
     */
    public static boolean clearFileData(String path) {
        boolean ret = true;
        File file = new File(path);

        // Files that are missing or not writable are left as they are and reported as false.
        if (file.exists() && file.canWrite()) {
            // The result of delete is not checked; createNewFile below returns false if the file
            // still exists.
            file.delete();
            try {
                // If createNewFile throws, ret keeps its initial true.
                ret = file.createNewFile();
            } catch (Exception exp) {
                Log.e(TAG, "" + exp);
            }
            return ret;
        }

        Log.e(TAG, "clearFileData : file is not exist or file can not wirte. path = "
                + path);

        return false;
    }

    /**
     * @Title: changeGuobiInputMode
     * @Description: 改变国笔的输入模式：输入语言：中文简繁体、字母、火星
     * @param @inputMode 输入模式
     * @param @maxCnWordCountPerPage 每页最大候选词数量
     * @param @maxEnWordCountPerPage 每页最大候选英文词数量
     * @return boolean 返回类型
     */
    public static boolean changeGuobiInputMode(int inputMode,
                                               int maxCnWordCountPerPage, int maxEnWordCountPerPage) {
        // language stays 0 only in the default branch, which returns before it is used;
        // subLanguage is always 0.
        int language = 0;
        int subLanguage = 0;
        // cnType 0 means simplified, 1 means traditional, and -1, left by the alphabetic modes,
        // means no Chinese variant is requested.
        int cnType = -1;

        // Pinyin, Qwerty pinyin and stroke choose simplified; Cangjie and both Bopomofo modes
        // choose traditional; explicit alphabetic and predictive choose English and leave cnType
        // at -1.
        switch (inputMode) {
            case GBMMIInputMode.GBIM_Pinyin:
            case GBMMIInputMode.GBIM_Qwerty_Pinyin:
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:pinyin");
                }
                language = GBMMILanguage.GBL_Chinese;
                cnType = 0;
            }
            break;
            case GBMMIInputMode.GBIM_Cangjie:
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:canjie");
                }
                language = GBMMILanguage.GBL_Chinese;
                cnType = 1;
            }
            break;
            case GBMMIInputMode.GBIM_Bopomofo:
            case GBMMIInputMode.GBIM_Explicit_Bopomofo:
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:zhuyin");
                }
                language = GBMMILanguage.GBL_Chinese;
                cnType = 1;
            }
            break;
            case GBMMIInputMode.GBIM_Explicit_Alphabetic: // 全键盘输入
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:GBIM_Qwerty_Alphabetic");
                }
                language = GBMMILanguage.GBL_English;
            }
            break;
            case GBMMIInputMode.GBIM_Predictive:
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:GBIM_Predictive");
                }
                language = GBMMILanguage.GBL_English;
            }
            break;
            case GBMMIInputMode.GBIM_Stroke: //笔画笔顺输入
            {
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:GBIM_Stroke");
                }
                language = GBMMILanguage.GBL_Chinese;
                cnType = 0;
            }
            break;
            // An unlisted mode changes nothing in the engine and still reports success.
            default:
            {
                // 不支持的输入模式，无需切换，直接返回
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:" + "default case, return true.");
                }
                return true;
            }
        }

        // 每页候选个数变化时需要强制重新初始化引擎
        boolean forceToInit = false;
        // The stored counts change only when GBMMIInit succeeds, so after a failed
        // re-initialization the next call with the same counts forces another one.
        if (mMaxCnWordCountPerPage != maxCnWordCountPerPage
                || mMaxEnWordCountPerPage != maxEnWordCountPerPage) {
            forceToInit = true;
        }

        // For example, with simplified in use and GBIM_Cangjie requested, cnType is 1 while
        // mUseSimpleChn is true, so the engine is reset and re-initialized with the traditional
        // data; GBIM_Pinyin in the same state skips this block unless a page size changed.
        if (DEBUG) {
            Log.d(TAG, "changeGuobiInputMode:mUseSimpleChn = " + mUseSimpleChn
                    + ", cnType = " + cnType);
        }
        // 简繁体切换或需要强制初始化时重新加载静态数据
        if ((0 == cnType && false == mUseSimpleChn)
                || (1 == cnType && true == mUseSimpleChn) || forceToInit) {
            // cnType 0 selects simplified Chinese and 1 traditional; the -1 left by the alphabetic
            // modes 17 and 18 when only forceToInit brought control here keeps the variant in use.
            // This must be set before GBMMIInit, which chooses both the static data and the user
            // buffers from it.
            mUseSimpleChn = (-1 == cnType) ? mUseSimpleChn : (0 == cnType);
            // 先重置引擎，再加载新的语言库静态资源数据
            resetGuobiMMIEngine();
            // 重新初始化国笔引擎
            if (GBMMIInit(maxCnWordCountPerPage, maxEnWordCountPerPage)) {
                // A failed re-initialization is only logged; the method continues and its result
                // depends on the language and mode calls below.
                if (DEBUG) {
                    Log.d(TAG, "changeGuobiInputMode:change to simple cn ok!");
                }
            } else {
                Log.e(TAG, "changeGuobiInputMode:change to simple cn failed!");
            }
        } else {
            if (DEBUG) {
                Log.d(TAG,
                        "changeGuobiInputMode:keep previous chinese data:mUseSimpleChn = "
                                + mUseSimpleChn);
            }
        }

        // 重置上一个引擎设置，资源保留
        resetGuobiMMIEngine();

        // These options are set after the reset above on every mode change, so the Mars setting
        // follows the current flag value.
        if (mIsMarsLangueOpen) {
            GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                    GBMMIEngineFunctionConfig.GBFO_Open_Chn_2_Mars, 1);
            GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                    GBMMIEngineFunctionConfig.GBFO_Mars_Char_Random_Cand, 0);
            GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                    GBMMIEngineFunctionConfig.GBFO_Mars_Word_Random_Cand, 0);
        }else if (!mIsMarsLangueOpen) {
            GBApi.setEngineOption(GBMMIEngineId.GB_ENGINE_FUNCTION,
                    GBMMIEngineFunctionConfig.GBFO_Open_Chn_2_Mars, 0);
        }

        // 切换国笔引擎的输入语言
        int ret = GBApi.setCurLanguage(language, subLanguage);
        // A non-zero result stops the method before the input mode is changed, leaving the engine
        // in its new language but in the previous mode.
        if (0 != ret) {
            Log.e(TAG,
                    "changeGuobiInputMode:Change input language failed, return false");
            return false;
        } else {
            Log.i(TAG, "changeGuobiInputMode:Change input language ok.");
        }

        //切换国笔引擎的输入模式
        ret = GBApi.setCurInputMode(inputMode);
        // The caller's inputMode is passed through unchanged, and on the re-initialization path it
        // replaces the mode that GBMMIInit had set.
        if (0 != ret) {
            Log.e(TAG,
                    "changeGuobiInputMode:Change input mode failed, return false");
            Log.e(TAG, "changeGuobiInputMode:Change input mode failed, ret = "
                    + ret);
            return false;
        } else {
            Log.i(TAG, "changeGuobiInputMode:Change input mode ok.");
        }
        // Reached only when both the language and the mode calls returned 0.
        return true;
    }
}
