/*
 * Declares the Java side of a native input engine. Every method is static and native, so each call
 * goes straight into the library loaded below. Any engine state therefore lives in that library
 * and is shared by all callers in the process.
 */
package com.oppo.guobi.gbime.engine;

public class GBApi {

	/**
	 * Calling any static method of this class triggers class initialization, so this block runs
	 * before the first native method can be linked, and only once per class loader.
	 */
	static 
	{
		// The name is mapped to a platform file name, such as libguobiv5_jni.so on Linux-based
		// systems. If the library cannot be found, an UnsatisfiedLinkError propagates from
		// initialization and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("guobiv5_jni");
	}
	
	// 加载语言库
	public native static int loadLanguageDB(int nLangID, int sort, byte[] dat);
	
	// 引擎初始化
	public native static int initialize();
	
	// 引擎复位
	public native static int reset();
	
	// 设置引擎的参数
	public native static int setEngineOption(int nType, int nLang, int param);
	
	// 设置当前语言
	public native static int setCurLanguage(int nCurLangID, int oldLangID);
	
	// 设置当前的输入模式
	public native static int setCurInputMode(int nCurInputModeID);
	
	// 发送按键
	public native static int handleKey(int gbCode);
	
	// 得到语言待选字符串 
	public final static native String[] getCandidates(int start, int desireLen);
	
	// 是否还有更多的待选字符串 
	public final static native boolean haveMoreCandate();
	
	// 根据输入选择某个待选
	public native static int selectCandidate(String cand);
	
	// 根据输入位置选择某个待选
	public native static int selectCandidateEx(String cand, int index);
	
	// 获得拼音的输入状态
	public native static int getInputState();
	
	// 得到输入串
	public native static String getComposing();
	
	// 得到上屏字符串
	public native static String getUpScreenStr();
	
	// 重新加载用户词库
	public native static int chnudbAttach(int nLangID, int count, byte[] buf, byte[] phrase_buf);
	
	// 置空用户词库数据
	public native static int resetChnUDBData(); 
	
	// 加载英文用户词库数据
	public native static int udbAttach(int nLangID, int count, byte[] buf);
	
	// 英文用户词库添加一条数据
	public native static int udbAddPhrase(String word, String freq);
	
	// 删除用户词库
	public native static int udbDeletePhrase(String phrase);
	
	// 开始查询用户词库
	public native static int udbStartSearchPhrase();
	
	// 查询下一个用户词库
	public native static String udbGetNextPhrase();
	
	// 得到音节分割
	public static native String[] getSyllables();
	
	// 根据音节索引选择音节，0 - (GBChnEngineDefine.EB_SYLLABLE_MAX_SELECT -1)
	public native static int selectSyllable(int syllableIndex);
	
	// 得到部件
	public native static String getComponents();
	
	// 设置联想词
	public native static int setAssocWord(String word, boolean flag);
	
	// 根据输入法和输入单词获取编码
	public native static String word2CodesByInputmod(int mode, int word, int flag);
}
