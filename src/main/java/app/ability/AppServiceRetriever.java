/*
 * Finds service declarations that installed apps publish under a manifest meta-data key and turns
 * them into AppServicesBean objects. retrieveAllServices scans every installed app for the key.
 * For each package found, retrieveServicesByConfigPath opens the named XML through
 * readResOrAssetXml and passes the parser, with the ability mask, to
 * ServiceProfileParser.parseProfiles. The path prefix picks the source: "/res" means a compiled
 * xml resource of that package, and "/assets/" means a file in that package's assets.
 * readResOrAssetXml, retrieveAllServices and retrieveServicesByConfigPath are static synchronized,
 * so they share the class lock, and the nested calls from retrieveAllServices re-enter it.
 */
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

public final class AppServiceRetriever {
    private static final String LOGTAG = "RetrieveAppServices";

    /**
     * Maps packageName to the config path stored under meta-data key metaDataKey. Apps with no meta-data
     * or an empty value are skipped. The result is never null and may be empty.
     */
    public static HashMap<String, String> getAllMatchedConfigFilePaths(Context context, String metaDataKey) {
        // Without GET_META_DATA, metaData would not be filled in.
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        HashMap<String, String> configPathsByPackage = new HashMap<>();
        for (int index = 0; index < installedApplications.size(); index++) {
            String packageName = installedApplications.get(index).packageName;
            BaseBundle metaData = installedApplications.get(index).metaData;
            if (metaData != null) {
                String configFilePath = metaData.getString(metaDataKey);
                // An empty string counts as a missing key, so such apps never reach the map.
                if (configFilePath != null && configFilePath.length() > 0) {
                    AppUtils.logDebug(LOGTAG, "getAllMatchedConfigFilePaths: packageName=" + packageName + ", configFilePath=" + configFilePath);
                    configPathsByPackage.put(packageName, configFilePath);
                }
            }
        }
        AppUtils.logDebug(LOGTAG, "getAllMatchedConfigFilePaths: packageConfigFilePathMap.size()=" + configPathsByPackage.size());
        return configPathsByPackage;
    }

    /**
     * Returns null when the package is unknown, has no meta-data, or has an empty or missing value
     * for key metaDataKey.
     */
    public static String getAppConfigFileName(Context context, String packageName, String metaDataKey) {
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package; the catch
            // below logs it and the method ends in the final null return.
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                AppUtils.logDebug(LOGTAG, "getAppConfigFileName: packageName=" + packageName + ", metaData is null!");
                return null;
            }
            String configFilePath = metaData.getString(metaDataKey);
            // A present but empty value skips this return and falls through to the final return
            // null.
            if (configFilePath != null && configFilePath.length() > 0) {
                AppUtils.logDebug(LOGTAG, "getAppConfigFileName: packageName=" + packageName + ", configFilePath=" + configFilePath);
                return configFilePath;
            }
        } catch (PackageManager.NameNotFoundException e10) {
            AppUtils.logError(LOGTAG, "getAppConfigFileName: e=" + e10.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns a parser at the start of the config XML, or null when the path is under neither /res
     * nor /assets/, the resource is missing, or a caught failure occurs, which is logged rather
     * than thrown. A resource parser must be closed by the caller, as retrieveServicesByConfigPath
     * does.
     */
    public static synchronized XmlPullParser readResOrAssetXml(Context context, String packageName, String configFileLocation) {
        AppUtils.logDebug(LOGTAG, "readResOrAssetXml: packageName=" + packageName + ", configFileLocation=" + configFileLocation);
        // This is a plain prefix check, so a path such as "/resources/x.xml" also takes the
        // resource branch.
        boolean startsWith = configFileLocation.startsWith("/res");
        XmlPullParser parser = null;
        if (startsWith) {
            XmlResourceParser xmlResourceParser = null;
            try {
                int lastIndexOf = configFileLocation.lastIndexOf(".");
                // "/res/xml/services.xml" gives "services". A path with no '.' after the last
                // separator throws here, which the catch below turns into a null return.
                String xmlName = configFileLocation.substring(configFileLocation.lastIndexOf(File.separator) + 1, lastIndexOf);
                AppUtils.logDebug(LOGTAG, "Fetching content from /res/xml/" + xmlName);
                Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(packageName);
                AppUtils.logDebug(LOGTAG, "readResOrAssetXml: resources=" + resourcesForApplication);
                // getIdentifier returns 0 when the package has no xml resource of that name.
                // getXml(0) then throws Resources.NotFoundException, which the catch turns into a
                // null return.
                xmlResourceParser = resourcesForApplication.getXml(resourcesForApplication.getIdentifier(xmlName, "xml", packageName));
                AppUtils.logDebug(LOGTAG, "readResOrAssetXml: resourceParser=" + xmlResourceParser);
                if (xmlResourceParser == null) {
                    return null;
                }
                parser = xmlResourceParser;
            } catch (Exception e10) {
                AppUtils.logError(LOGTAG, "readResOrAssetXml: e=" + e10.getLocalizedMessage());
                if (xmlResourceParser != null) {
                    try {
                        xmlResourceParser.close();
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
            }
        } else {
            // The prefix must include the trailing slash, so "/assets" on its own or any other
            // prefix is rejected.
            if (!configFileLocation.startsWith("/assets/")) {
                AppUtils.logError(LOGTAG, "readResOrAssetXml: XML must be in /res or /assets directory. configFileLocation=" + configFileLocation);
                return null;
            }
            AppUtils.logDebug(LOGTAG, "readResOrAssetXml: Fetching xml from /assets");
            InputStream assetStream = null;
            try {
                // Strip the leading "/assets/"
                String assetPath = configFileLocation.substring(8);
                // CONTEXT_IGNORE_SECURITY is needed to read another package's assets.
                assetStream = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets().open(assetPath);
                // Assets get a fresh namespace-aware parser from the factory, whereas resources
                // come back as the package's own compiled XmlResourceParser.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser assetParser = factory.newPullParser();
                // The asset is read into memory first, so the stream can be closed before the
                // parser reads from it lazily.
                byte[] content = readFully(assetStream);
                assetStream.close();
                // The input encoding is fixed to UTF-8 for every asset.
                assetParser.setInput(new ByteArrayInputStream(content), "UTF-8");
                parser = assetParser;
            } catch (XmlPullParserException | IOException | PackageManager.NameNotFoundException e13) {
                AppUtils.logErrorThrowable(LOGTAG, "readResOrAssetXml: Parsing Accessory service configuration failed from:" + configFileLocation, e13);
                // assetStream may already be closed if setInput failed. Any failure while closing
                // is only printed, so the null result still returns.
                if (assetStream != null) {
                    try {
                        assetStream.close();
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
            }
        }
        return parser;
    }

    /**
     * Copies the stream to its end in 4096-byte chunks and returns every byte read; an empty
     * stream gives an empty array. The stream is not closed here, so the caller must close it.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 only at end of stream; a read of zero bytes just loops again.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns null when the mask is not positive or no app declares key metaDataKey. Otherwise the map is
     * keyed by the first profile's mAppId. Packages sharing an appId overwrite each other, in
     * HashMap iteration order.
     */
    public static synchronized ConcurrentHashMap<Integer, AppServicesBean> retrieveAllServices(Context context, String metaDataKey, int abilityMask) {
        // A zero or negative mask returns before any package scan takes place.
        if (abilityMask <= 0) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: abilityMask is 0, return null directly!");
            return null;
        }
        HashMap<String, String> allMatchedConfigFilePaths = getAllMatchedConfigFilePaths(context, metaDataKey);
        if (allMatchedConfigFilePaths.size() <= 0) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: packageConfigFilePathMap is null or empty! metaDataKey=" + metaDataKey);
            return null;
        }
        ConcurrentHashMap<Integer, AppServicesBean> appServicesMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> entry : allMatchedConfigFilePaths.entrySet()) {
            AppUtils.logDebug(LOGTAG, "retrieveAllServices: entry=" + entry);
            AppServicesBean appServices = retrieveServicesByConfigPath(context, entry.getKey(), entry.getValue(), abilityMask);
            // Packages whose XML cannot be read or yields no profiles are skipped. The key comes
            // only from the first profile, so profiles with mAppId 7 and 9 are stored together
            // under 7.
            if (appServices != null && appServices.mServiceProfileList.size() > 0) {
                appServicesMap.put(Integer.valueOf(appServices.mServiceProfileList.get(0).mAppId), appServices);
            }
        }
        AppUtils.logDebug(LOGTAG, "retrieveAllServices: appServicesMap=" + appServicesMap);
        return appServicesMap;
    }

    /**
     * Builds the AppServicesBean for one package's config. Returns null when the XML cannot be
     * opened or when ServiceProfileParser finds no profile for the mask.
     */
    public static synchronized AppServicesBean retrieveServicesByConfigPath(Context context, String packageName, String configFilePath, int abilityMask) {
        AppUtils.logDebug(LOGTAG, "retrieveServicesByConfigPath: packageName=" + packageName + ", configFilePath=" + configFilePath);
        XmlPullParser parser = readResOrAssetXml(context, packageName, configFilePath);
        if (parser == null) {
            AppUtils.logDebug(LOGTAG, "retrieveServicesByConfigPath: xmlPullParser is null in packageName=" + packageName + ", configFilePath=" + configFilePath);
            return null;
        }
        ArrayList<ServiceProfile> profiles = ServiceProfileParser.parseProfiles(parser, abilityMask);
        // Only the resource parser needs closing here; the asset parser reads from an in-memory
        // byte array.
        if (parser instanceof XmlResourceParser) {
            ((XmlResourceParser) parser).close();
        }
        // The parser result may be null as well as empty, and both give null.
        if (profiles != null && profiles.size() != 0) {
            return new AppServicesBean(packageName, profiles);
        }
        return null;
    }
}
