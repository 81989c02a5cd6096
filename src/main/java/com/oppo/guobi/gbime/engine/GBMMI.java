/*
 * Declares the Java side of a native engine: every method is static native, with its body in the
 * guobi_jni library that the static initializer loads when the class is first initialized. The
 * declarations fall into several groups. Setters pass config ints, byte-array data and native
 * pointers carried as long. Three handleInputEvent entry points follow, then getters returning
 * ints, chars or char arrays, then separate GBChn and GBLatin groups. The class has no fields, so
 * any state shared between calls is held on the native side. Int codes for events, keys, modes,
 * languages and results are defined in the other classes of this package.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMI {
	
	/**
	 * Java picks among the three overloads of this name at compile time by argument type.
	 * handleInputEvent(3, 0, 0) resolves here because both int literals widen to long. A String
	 * second argument selects the (int, String, long) form, and a byte[] third argument selects
	 * the (int, long, byte[]) form.
	 */
	public static native int handleInputEvent(int type, long pointer, long param);
	
	/**
	 * A null second argument still resolves here, since null cannot convert to the primitive long
	 * that the other two forms take in that position.
	 */
	public static native int handleInputEvent(int keyType, String curInputModeName, long listener);
	
	/**
	 * Likewise a null third argument resolves here, as the other two forms take long there; the
	 * final modifiers on the parameters do not affect callers.
	 */
	public static native int handleInputEvent(final int type, final long pointer, final byte[] data);
	
	public static native void setChnInitDataLDBData(byte[] data);
	
	public static native void setChnInitDataCandDesireLenInWord(int desireLen) ;
	
	public static native void setChnInitDataInterpunctionDesireLen(int desireLen);
	
	public static native void setChnInitDataCandDesireCount(int desireCount);
	
	public static native void setChnInitDataSyllableNumberPerPage(int syllableNumber);
	
	public static native void setChnInitDataUDBData(byte[] data);
	
	/**
	 * Pointer and listener arguments are plain long values; nothing in Java checks them before
	 * they reach native code.
	 */
	public static native void setChnInitDataOnChnSelfMakeDataChanged(long pointer);
	
	public static native void setLatinInitData(int lMmiEngineConfig);
	
	public static native void setLatinInitDataLanguageType(int langIndex, int langType);
	
	public static native void setLatinInitDataLDBData(int langType, byte[] data);
	
	public static native void setLatinInitDataUDBData(int langType, byte[] data);
	
	public static native void setLatinInitDataOnLtSelfMakeDataChanged(int langType, long pointer);
	
	public static native void setLatinInitDataOkToBeginMakeWordStr(int langType, char[] data);
	
	public static native void setLatinInitDataOkToAddMakeWordStr(int langType, char[] data);
	
	public static native void setLatinInitDataCandDesireCountInWord(int langType, int candNum);
	
	public static native void setLatinInitDataCandDesireLenInWord(int langType, int desireLen);
	
	public static native void setInitDataChnEnConvert(int convert);
	
	public static native void setInitDataUpNumber(int lGBMMIEngineConfigType);
	
	public static native void setInitDataUseLongPress(int lGBMMIEngineConfigType);
	
	public static native void setUiInfoGetStrWidth(long pointer);
	
	public static native void setUiInfoGetWCharWidth(long pointer);
	
	public static native void setUiInfoSyllableSplit(int splitchr);
	
	public static native void setUiInfoPreEditWidth(int width);
	
	public static native void setUiInfoCandidateWidth(int width);
	
	/**
	 * Indexed getters below take a raw int index, and nothing in Java bounds-checks it against a
	 * count getter such as getOutputInfoCandidatesNum or getOutputInfoSyllableNum.
	 */
	public static native int getOutputInfoInputMode();
	
	public static native int getOutputInfoCanUpScreen();
	
	public static native char[] getOutputInfoUpScreenStr();
	
	public static native int getOutputInfoUpScreenLen();
	
	public static native int getOutputInfoShowIMWin();
	
	public static native int getOutputInfoSyllableNum();
	
	public static native char[] getOutputInfoSyllables(int index);
	
	public static native int getOutputInfoSyllableLen(int index);
	
	public static native int getOutputInfoSyllableIndex();
	
	public static native char[] getOutputInfoFullOutput();
	
	public static native int getOutputInfoStrokeLen();
	
	public static native char[] getOutputInfoStroke();
	
	public static native int getOutputInfoComponentsLen();
	
	/**
	 * Returns a single char per index, unlike the other indexed getOutputInfo getters, which
	 * return char[].
	 */
	public static native char getOutputInfoComponents(int index);
	
	public static native int getOutputInfoCandidatesNum();
	
	public static native int getOutputInfoIsSelectedCand();
	
	public static native char[] getOutputInfoCandidates(int index);
	
	public static native int getOutputInfoCandidateIndex();
	
	public static native int getOutputInfoOtherInfoShowUpArrow();
	
	public static native int getOutputInfoOtherInfoShowDownArrow();
	
	public static native int getOutputInfoOtherInfoShowLeftArrow();
	
	public static native int getOutputInfoOtherInfoShowRightArrow();
	
	public static native int getOutputInfoOtherInfoSylLeftArrow();
	
	public static native int getOutputInfoOtherInfoSylRightArrow();
	
	public static native int getOutputInfoOtherInfoAssociateMode();

	public static native int setPinYinFuzzyConfig ( int fzType, int isFuzzy);
	
	public static native char[] getCodesOfChnWord( int langid, char word);
	
	public static native int getSelfMakeStatus();

	public static native int getNumOfSyllable();
	
	public static native char[] getSyllableByIndex(int index);
	
	/**
	 * The only declaration here with a boolean result; the other status-returning methods use int.
	 */
	public static native boolean setIndexOfSyllable(int nIndex);

	
	/**
	 * GBChnStartup and GBLatinStartup each take a byte array and return an int. GBChnShutdown is
	 * void while GBLatinShutDown returns int, so only the Latin shutdown yields a status.
	 */
	public static native int GBChnStartup(byte data[]);
	public static native void GBChnShutdown();
	public static native int GBChnInputReset();
	public static native int GBChnInputMethodInit(int nInputMethod);
	public static native int GBChnSwitchInputMethod(int nInputMethod);
	public static native int GBChnFindFirstPageC();
	public static native int GBChnAssocFirstPageC();
	public static native char[] GBChnStringToStroke(char WideChars[]);
	public static native int GBChnCanPageDown();
	public static native int GBChnCanPageUp();
	public static native int GBChnIsAsociateMode();
	public static native int GBChnIsInterpunctionMode();
	public static native int GBChnGetStatus();
	public static native int GBChnAssocAddHistoryISN(char pWord[]);
	public static native int GBChnAssocSetHistoryISNs(char WideChars[]);
	public static native int GBChnInterpunctionFirstPageC();
	public static native int GBChnNextPageC();
	public static native int GBChnPrevPageC();
	public static native int GBChnShDataInit(byte data[], int independentWordFlag, int phraseDataSize,
			int preloadSize);
	public static native int GBChnShDataReset();
	public static native int GBChnShAddPhrase(char phrase[], byte shdata[]);
	public static native int GBChnShShutdown();
	public static native int GBChnHelperDeleteInputChar();
	public static native int GBChnHelperAddInputChar(char inputChar);
	public static native int GBChnHelperAddInputString(byte inputString[]);
	public static native int GBChnHelperEBISRestart();
	public static native int GBChnHelperSelect(int index);
	public static native int GBChnHelperCancelSelect();
	public static native int GBChnEngineConfig(int config, int param);
	public static native void GBChnSetCandidateDesireLen(int desireLen);
	public static native void GBChnSetInterpunctionDesireLen(int desireLen);
	public static native void GBChnSetTone(int tone);
	public static native void GBChnSetAssociateISNCount(int associateNum);
	public static native void GBChnSetSyllableIndex(int index);
	public static native int GBChnGetCandidateLen();
	public static native char[] GBChnGetCandidate(int index);
	public static native  int GBChnGetSyllableLen();
	public static native char[] GBChnGetSyllable(int index);
	public static native int GBChnGetComponentLen();
	/**
	 * Like getOutputInfoComponents, returns one char rather than an array.
	 */
	public static native char GBChnGetComponent(int componentIndex);
	public static native char[] GBChnGetFullInputString();
	public static native char[] GBChnGetFullOutputString();
	
	public static native int GBLatinStartup(byte data[]);
	public static native int GBLatinFirstPage();
	public static native int GBLatinNextPage();
	public static native int GBLatinPrevPage();
	public static native int GBLatinCanPageDown();
	public static native int GBLatinCanPageUp();
	public static native int GBLatinReset();
	public static native int GBLatinIsInited();
	public static native int GBLatinShutDown();
	public static native int GBLatinSelfHelpWordsInit(byte data[],int size);
	public static native int GBLatinAddWordStat(char data[]);
	public static native int GBLatinSelfHelpWordsAdd();
	public static native int GBLatinWordExists();
	public static native int GBLatinGetLanguageID();
	public static native int GBLatinGetDesireOutput(int dslidex);
	public static native int GBLatinShDataReset();
	public static native int GBLatinShShutDown();
	public static native int GBLatinGetLanguageIDFromData(byte data[]);
	public static native char[] GBLatinGetKeyCandidates(int key,int config);
	public static native int GBLatinGetCurPage();
	public static native int GBLatinDeletePhrase(char data[]);
	public static native char[] GBLatinShGetNextPhrase();
	public static native int GBLatinSetInputString(char data[]);
	public static native int GBLatinSetCandidateDesireLen(int len);
	public static native int GBLatinSetCandidateDesireCount(int count);
	public static native int GBLatinGetCandidateCount();
	public static native char[] GBLatinGetCandidate(int index);

	/**
	 * Takes no arguments and returns char[], matching the shape of GBLatinShGetNextPhrase.
	 */
	public static native char[] getNextShPhrase();
	public static native void setChnInitDataDialectData(byte[] data);
	public static native int GBLatinSetOutputOption(int pos);
	
	static {
		// The load runs once, during class initialization, before any native method of this class
		// can be invoked.
		try{
			// loadLibrary maps the bare name to a platform file name (libguobi_jni.so on Linux and
			// Android) and searches the library path for it.
			System.loadLibrary("guobi_jni");
		}catch(UnsatisfiedLinkError e){
			// A failed load is only printed to standard output. The class still initializes, and
			// each native method then throws UnsatisfiedLinkError when called because nothing is
			// bound to it.
			System.out.println("UnsatisfiedLinkError : " + e.getMessage());
		}catch(Exception e){
			// Other exceptions, such as a SecurityException, are printed the same way; Errors
			// other than UnsatisfiedLinkError are not caught and propagate out of class
			// initialization.
			System.out.println("Load file failed : " + e.getMessage());
		}
    }

}
