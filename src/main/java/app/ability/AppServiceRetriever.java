package app.ability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.BaseBundle;

import app.debug.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Finds service config XML files that installed apps name in their manifest meta-data, and builds
 * AppServicesBean entries from them.
 */
public final class AppServiceRetriever {
    private static final String LOGTAG = "RetrieveAppServices";

    /**
     * Maps packageName to the config path stored under meta-data key str. Apps with no meta-data
     * or an empty value are skipped. The result is never null and may be empty.
     */
    public static HashMap<String, String> getAllMatchedConfigFilePaths(Context context, String str) {
        // 128 is PackageManager.GET_META_DATA. Without it, metaData would not be filled in.
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(128);
        HashMap<String, String> hashMap = new HashMap<>();
        for (int i10 = 0; i10 < installedApplications.size(); i10++) {
            String packageName = installedApplications.get(i10).packageName;
            BaseBundle baseBundle = installedApplications.get(i10).metaData;
            if (baseBundle != null) {
                String string = baseBundle.getString(str);
                if (string != null && string.length() > 0) {
                    AppUtils.logDebug(LOGTAG, "getAllMatchedConfigFilePaths: packageName=" + packageName + ", configFilePath=" + string);
                    hashMap.put(packageName, string);
                }
            }
        }
        AppUtils.logDebug(LOGTAG, "getAllMatchedConfigFilePaths: packageConfigFilePathMap.size()=" + hashMap.size());
        return hashMap;
    }

    /**
     * Returns null when the package is unknown, has no meta-data, or has an empty or missing value
     * for key str2.
     */
    public static String getAppConfigFileName(Context context, String str, String str2) {
        try {
            BaseBundle baseBundle = context.getPackageManager().getApplicationInfo(str, 128).metaData;
            if (baseBundle == null) {
                AppUtils.logDebug(LOGTAG, "getAppConfigFileName: packageName=" + str + ", metaData is null!");
                return null;
            }
            String string = baseBundle.getString(str2);
            if (string != null && string.length() > 0) {
                AppUtils.logDebug(LOGTAG, "getAppConfigFileName: packageName=" + str + ", configFilePath=" + string);
                return string;
            }
        } catch (PackageManager.NameNotFoundException e10) {
            AppUtils.logError(LOGTAG, "getAppConfigFileName: e=" + e10.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Accepts "/res…" or "/assets/…" paths and returns null for anything else or on failure. On
     * success the caller owns the returned parser.
     */
    public static synchronized XmlPullParser readResOrAssertXml(Context context, String str, String str2) {
        AppUtils.logDebug(LOGTAG, "readResOrAssertXml: packageName=" + str + ", configFileLocation=" + str2);
        boolean startsWith = str2.startsWith("/res");
        XmlPullParser newPullParser = null;
        if (startsWith) {
            XmlResourceParser xmlResourceParser = null;
            try {
                int lastIndexOf = str2.lastIndexOf(".");
                // "/res/xml/services.xml" gives "services". A path with no '.' after the last
                // separator throws here, which the catch below turns into a null return.
                String str3 = str2.substring(str2.lastIndexOf(File.separator) + 1, lastIndexOf);
                AppUtils.logDebug(LOGTAG, "Fetching content from /res/xml/" + str3);
                Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(str);
                AppUtils.logDebug(LOGTAG, "readResOrAssertXml: resources=" + resourcesForApplication);
                // An unknown name gives identifier 0. getXml then throws, which the catch below
                // turns into a null return.
                xmlResourceParser = resourcesForApplication.getXml(resourcesForApplication.getIdentifier(str3, "xml", str));
                AppUtils.logDebug(LOGTAG, "readResOrAssertXml: resourceParser=" + xmlResourceParser);
                if (xmlResourceParser == null) {
                    return null;
                }
                newPullParser = xmlResourceParser;
            } catch (Exception e10) {
                AppUtils.logError(LOGTAG, "readResOrAssertXml: e=" + e10.getLocalizedMessage());
                if (xmlResourceParser != null) {
                    try {
                        xmlResourceParser.close();
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
            }
        } else {
            if (!str2.startsWith("/assets/")) {
                AppUtils.logError(LOGTAG, "readResOrAssertXml: XML must be in /res or /assets directory. configFileLocation=" + str2);
                return null;
            }
            AppUtils.logDebug(LOGTAG, "readResOrAssertXml: Fetching xml from /assets");
            InputStream open = null;
            try {
                // Strip the leading "/assets/"
                String substring = str2.substring(8);
                // Flag 2 is Context.CONTEXT_IGNORE_SECURITY, needed to read another package's
                // assets.
                open = context.createPackageContext(str, 2).getAssets().open(substring);
                XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                newInstance.setNamespaceAware(true);
                XmlPullParser assetParser = newInstance.newPullParser();
                // The asset is read into memory first, so the stream can be closed before the
                // parser reads from it lazily.
                byte[] content = readFully(open);
                open.close();
                assetParser.setInput(new ByteArrayInputStream(content), "UTF-8");
                newPullParser = assetParser;
            } catch (XmlPullParserException | IOException | PackageManager.NameNotFoundException e13) {
                AppUtils.logErrorThrowable(LOGTAG, "readResOrAssertXml: Parsing Accessory service configuration failed from:" + str2, e13);
                if (open != null) {
                    try {
                        open.close();
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
            }
        }
        return newPullParser;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns null when the mask is not positive or no app declares key str. Otherwise the map is
     * keyed by the first profile's mAppId. Packages sharing an appId overwrite each other, in
     * HashMap iteration order.
     */
    public static synchronized ConcurrentHashMap<Integer, AppServicesBean> retrieveAllServices(Context context, String str, int i10) {
        if (i10 <= 0) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: abilityMask is 0, return null directly!");
            return null;
        }
        HashMap<String, String> allMatchedConfigFilePaths = getAllMatchedConfigFilePaths(context, str);
        if (allMatchedConfigFilePaths.size() <= 0) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: packageConfigFilePathMap is null or empty! metaDataKey=" + str);
            return null;
        }
        ConcurrentHashMap<Integer, AppServicesBean> concurrentHashMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> entry : allMatchedConfigFilePaths.entrySet()) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: entry=" + entry);
            AppServicesBean retrieveServicesByConfigPath = retrieveServicesByConfigPath(context, entry.getKey(), entry.getValue(), i10);
            if (retrieveServicesByConfigPath != null && retrieveServicesByConfigPath.mServiceProfileList.size() > 0) {
                concurrentHashMap.put(Integer.valueOf(retrieveServicesByConfigPath.mServiceProfileList.get(0).mAppId), retrieveServicesByConfigPath);
            }
        }
        AppUtils.logDebug(LOGTAG, "retrieveAllServices: appServicesMap=" + concurrentHashMap);
        return concurrentHashMap;
    }

    /**
     * Returns null when the XML cannot be opened or yields no profiles.
     */
    public static synchronized AppServicesBean retrieveServicesByConfigPath(Context context, String str, String str2, int i10) {
        AppUtils.logDebug(LOGTAG, "retrieveServicesByConfigPath: packageName=" + str + ", configFilePath=" + str2);
        XmlPullParser readResOrAssertXml = readResOrAssertXml(context, str, str2);
        if (readResOrAssertXml == null) {
            AppUtils.logDebug(LOGTAG, "retrieveServicesByConfigPath: xmlPullParser is null in packageName=" + str + ", configFilePath=" + str2);
            return null;
        }
        ArrayList<ServiceProfile> parseProfiles = ServiceProfileParser.parseProfiles(readResOrAssertXml, i10);
        // Only resource parsers are closed here. Parsing must finish before this close.
        if (readResOrAssertXml instanceof XmlResourceParser) {
            ((XmlResourceParser) readResOrAssertXml).close();
        }
        if (parseProfiles != null && parseProfiles.size() != 0) {
            return new AppServicesBean(str, parseProfiles);
        }
        return null;
    }
}
