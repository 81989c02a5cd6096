/*
 * Removes configured packages from a caller-supplied list of PackageInfo when the Binder caller
 * belongs to a package named in a configured list. filtratingApp first sets a switch from a system
 * feature, then reads one XML string from a content provider row and parses it into two static
 * lists, one from markets elements and one from apps elements. If the calling uid is at least
 * 10000 and any of its packages is in the markets list, every entry whose packageName is in the
 * apps list is removed from the list in place. The switch and both lists are static and rebuilt on
 * each call, so the entry method is synchronized to keep concurrent callers from interleaving.
 */
package android.app;

import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class OppoApplicationPackageManagerHelper {
    private static final String TAG = "OppoApplicationPackageManagerHelper";
    private static final boolean DEBUG = true;
    /**
     * Holds the text of each non-empty markets element; cleared and refilled by
     * parserFilterAppList.
     */
    private static ArrayList<String> mFiltrateMarketNameList = new ArrayList();
    /**
     * Holds the text of each non-empty apps element; packages named here are the ones removed.
     */
    private static ArrayList<String> mFiltrateAppNameList = new ArrayList();
    private static final String FILTRATE_APP_FEATURE_NAME = "oppo.filtrated.app";
    private static final Uri CONTENT_URI_FILTRATE_APP_LIST = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    private static final String FILTRATE_APP_NAME = "market-filter";
    private static final String COLUMN_NAME_1 = "version";
    private static final String COLUMN_NAME_2 = "xml";
    /**
     * Uids below this value are never filtered.
     */
    private static final int UID = 10000;
    /**
     * Set again on every filtratingApp call, so a feature change takes effect on the next call.
     */
    private static boolean mFiltrateAppSwitch = false;

    private static void initOppoApplicationPackageManagerHelper(ContextImpl context) {
        PackageManager pms = context.getPackageManager();
        if (pms.hasSystemFeature("oppo.filtrated.app")) {
            Log.i(TAG, "OppoApplicationPackageManagerHelper hasSystemFeature oppo.filtrated.app");
            mFiltrateAppSwitch = true;
        } else {
            mFiltrateAppSwitch = false;
        }

    }

    /**
     * Reads only the first matching row's version and xml columns. Any exception from the query or
     * the parse is logged and swallowed; if it happens before parsing starts, both lists keep
     * their contents from the previous call.
     */
    private static void getDataFromProvider(ContextImpl context) {
        Cursor cursor = null;
        int configVersion = 0;
        String filtrateappStr = null;
        String[] projection = new String[]{"version", "xml"};

        try {
            cursor = context.getContentResolver().query(CONTENT_URI_FILTRATE_APP_LIST, projection, "filtername=\"market-filter\"", null, null);
            if(null != cursor && cursor.getCount() > 0) {
                int versioncolumnIndex = cursor.getColumnIndex("version");
                int xmlcolumnIndex = cursor.getColumnIndex("xml");
                // Moves the cursor from before the first row onto the first row; further rows are
                // ignored.
                cursor.moveToNext();
                configVersion = cursor.getInt(versioncolumnIndex);
                filtrateappStr = cursor.getString(xmlcolumnIndex);
                Log.i(TAG, "The version is " + configVersion + " , The filtrateappStr is " + filtrateappStr);
                parserFilterAppList(filtrateappStr);
            } else {
                Log.w(TAG, "The Filtrate app cursor is null !!!");
            }
        } catch (Exception e) {
            Log.w(TAG, "We can not get Filtrate app data from provider,because of " + e);
        } finally {
            // Runs on every path, including after a caught exception, so the cursor is always
            // released.
            if(null != cursor) {
                cursor.close();
                cursor = null;
            }

        }

    }

    /**
     * Both lists are emptied first, then every event is walked; start tags other than markets and
     * apps are ignored and nesting is not checked. For example,
     * <f><markets>a.b</markets><apps>c.d</apps></f> yields markets [a.b] and apps [c.d].
     */
    private static void parserFilterAppList(String xml) throws XmlPullParserException, IOException {
        String tagName;
        if(!mFiltrateMarketNameList.isEmpty()) {
            mFiltrateMarketNameList.clear();
        }

        if(!mFiltrateAppNameList.isEmpty()) {
            mFiltrateAppNameList.clear();
        }

        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullFactory.newPullParser();
        parser.setInput(new StringReader(xml));
        // Skips leading whitespace to the root start tag and throws if the first event there is
        // not a tag; the root tag then goes through the loop like any other.
        parser.nextTag();
        int evenType = parser.getEventType();

        while(evenType != XmlPullParser.END_DOCUMENT) {
            if(XmlPullParser.START_TAG == evenType) {
                tagName = parser.getName();
                String marketName;
                if("markets".equals(tagName)) {
                    Log.i(TAG, " parserFilterApplistxml tagName=" + tagName);
                    // nextText leaves the parser on the matching end tag, which the next() call
                    // below steps past; it throws if the element contains child tags.
                    marketName = parser.nextText();
                    if(!marketName.equals("")) {
                        mFiltrateMarketNameList.add(marketName);
                        Log.i(TAG, " parserFilterApplistxml marketName = " + marketName);
                    }
                } else {
                    String appName;
                    if("apps".equals(tagName)) {
                        Log.i(TAG, " parserFilterApplistxml tagName=" + tagName);
                        appName = parser.nextText();
                        if(!appName.equals("")) {
                            mFiltrateAppNameList.add(appName);
                            Log.i(TAG, " parserFilterApplistxml appName = " + appName);
                        }
                    }
                }
            }

            evenType = parser.next();
        }

    }

    /**
     * Modifies packageInfos in place, so the list must be mutable.
     */
    public static synchronized void filtratingApp(ContextImpl context, IPackageManager pm, List<PackageInfo> packageInfos) {
        Log.d(TAG, "filtratingApp");
        initOppoApplicationPackageManagerHelper(context);

        try {
            int j;
            if(mFiltrateAppSwitch) {
                getDataFromProvider(context);
                // Filtering needs both lists; with either empty the input list is left unchanged.
                if(!mFiltrateAppNameList.isEmpty() && !mFiltrateMarketNameList.isEmpty()) {
                    int callingUid = Binder.getCallingUid();
                    boolean isBadMarket = false;
                    String[] callerPackages;
                    Log.d(TAG, "mFiltrateMarketNameListt is not empty!");
                    int n = 0;
                    while(n < mFiltrateMarketNameList.size()) {
                        Log.d(TAG, "mFiltrateMarketNameList[" + n + "]=" + mFiltrateMarketNameList.get(n));
                        ++n;
                    }

                    Log.d(TAG, "mFiltrateAppNameList is not empty!");
                    for (j = 0; j < mFiltrateAppNameList.size(); ++j) {
                        Log.d(TAG, "mFiltrateAppNameList[" + j + "]=" + mFiltrateAppNameList.get(j));
                    }

                    // Only callers running as regular apps are filtered
                    if(callingUid >= UID) {
                        // Returns every package sharing the caller's uid; any one of them in the
                        // markets list triggers filtering.
                        callerPackages = pm.getPackagesForUid(callingUid);
                        j = 0;

                        // Stops at the first caller package found in the markets list, or after
                        // the last one.
                        do {
                            if(j >= callerPackages.length) {
                                break;
                            }

                            isBadMarket = mFiltrateMarketNameList.contains(callerPackages[j]);
                            Log.i(TAG, "The MarketName[" + j + "] is " + callerPackages[j] + " called by Binder.getCallingUid()= " + Binder.getCallingUid());
                            Log.i(TAG, "The market isBadMarket = " + isBadMarket);
                            ++j;
                        } while(!isBadMarket);

                        if(isBadMarket) {
                            // Removing at index i shifts later entries down, so i is decremented
                            // to recheck the same index. With [x, y] and x filtered: remove at 0,
                            // i becomes -1, the loop's increment makes it 0, and y is checked
                            // next.
                            for (int i = 0; i < packageInfos.size(); ++i) {
                                if (mFiltrateAppNameList.contains(packageInfos.get(i).packageName)) {
                                    Log.i(TAG, "The " + packageInfos.get(i).packageName + " is filtrated!!!");
                                    packageInfos.remove(i);
                                    --i;
                                }
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "mFiltrateAppNameList or mFiltrateMarketNameList is empty !!!!");
                }
            } else {
                Log.w(TAG, "OppoApplicationPackageManagerHelper do not hasSystemFeature oppo.filtrated.app !!!");
            }
        } catch (RemoteException e) {
            // A RemoteException from getPackagesForUid surfaces to callers as an unchecked
            // exception.
            throw new RuntimeException("Package manager has died", e);
        }
    }
}
