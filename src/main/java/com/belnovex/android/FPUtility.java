/*
 * Keeps one shared instance that reads device and app facts from the platform, stores SDK settings
 * in FPPreferences, and keeps per-app-key records in one XML file on external storage. Most
 * preference getters read a primary FPConstants key and fall back to a second key; migrateOldPrefs
 * later moves values from those second keys onto the primary ones. Every XML operation first
 * checks isFileAccessEnabled and hasStoragePermission, then calls ensureStorageDirectory and
 * readXmlDocument, edits the DOM, and saves it with writeXmlDocument. buildParams joins both
 * stores: buildSignedToken reads a value from the XML, adds a UTC timestamp and encrypts the
 * result with the stored push key. The static context must be set through getInstance(Context)
 * before any method that touches preferences, the package manager or permissions.
 */
package com.belnovex.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class FPUtility
{
    /**
     * Created by the first call to either getInstance overload and returned by every later call of
     * both.
     */
    public static FPUtility instance;
    /**
     * Static, so the last Context given to getInstance(Context) serves every caller. Any method
     * that uses it throws NullPointerException if it was never set.
     */
    public static Context context;
    /**
     * Evaluated once when the class loads. The trailing slash lets xmlFilePath append the file
     * name directly.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.BelnoVex/";
    public static final String xmlFilePath = storageDir + "belnoVex.xml";
    /**
     * Set by ensureStorageDirectory or getXmlFile. readXmlDocument and deleteXmlNode use this
     * field directly, so one of those two must run first.
     */
    public File xmlFile;

    /**
     * Leaves the static context untouched, so any caller that needs it must have called the
     * Context overload at some earlier point.
     */
    public static FPUtility getInstance()
    {
        if (instance == null)
        {
            instance = new FPUtility();
        }
        return instance;
    }

    /**
     * Unlike the no-argument overload, replaces the static context on every call, even when the
     * instance already exists.
     */
    public static FPUtility getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FPUtility();
        }
        FPUtility.context = context;
        return instance;
    }

    /**
     * mkdir creates only the last path level, and its boolean result is not checked. The method
     * also resets xmlFile to the fixed path, which readXmlDocument relies on.
     */
    private void ensureStorageDirectory()
    {
        File dir = new File(storageDir);
        if (!dir.exists())
        {
            dir.mkdir();
        }
        xmlFile = new File(xmlFilePath);
    }

    /**
     * Lazily points the field at the fixed path without creating the directory; saveXmlNode calls
     * it only after ensureStorageDirectory has already set the field.
     */
    private File getXmlFile()
    {
        if (xmlFile == null)
        {
            xmlFile = new File(xmlFilePath);
        }
        return xmlFile;
    }

    public String getApiLevelString()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * Static, but still depends on the static context. It first asks the PackageManager for the
     * label of this package. On NameNotFoundException it falls back to the context's own
     * ApplicationInfo label.
     */
    public static String getAppName()
    {
        String appName;
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = pm.getApplicationLabel(ai).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return appName;
    }

    /**
     * Example: with SDK_INT 30 the result is "API Level : 30(R)". If no field matches, codeName
     * stays null and prints as "(null)". If reflection throws, the code name part is left out
     * entirely.
     */
    public String getApiLevelInfo()
    {
        try
        {
            // The code name is the VERSION_CODES constant whose value is this SDK_INT.
            String codeName = null;
            for (Field field : Build.VERSION_CODES.class.getFields())
            {
                if (field.getInt(null) == Build.VERSION.SDK_INT)
                {
                    codeName = field.getName();
                    break;
                }
            }
            String apiLevel = String.format("API Level : %d(%s)", Build.VERSION.SDK_INT, codeName);
            return apiLevel;
        }
        catch (Exception e)
        {
            String apiLevel = String.format("API Level : %d", Build.VERSION.SDK_INT);
            return apiLevel;
        }
    }

    public String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns -1 when the package cannot be found, so callers must treat negative values as
     * unknown.
     */
    public int getVersionCode()
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            return pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns "" when the package cannot be found; a found package may still report a null
     * versionName.
     */
    public String getVersionName()
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the four-letter text "null" instead of a null reference, so the XML methods can use
     * it as a tag name and call equals on it.
     */
    public String getPackageName()
    {
        String packageName = context.getPackageName();
        return packageName == null ? "null" : packageName;
    }

    // FPPreferences 관련 함수들
    public String getSdkVersion()
    {
        // Reads the primary key when it exists, otherwise the secondary key. Most getters below
        // follow the same pattern, so a value still under the secondary key stays readable until
        // migrateOldPrefs moves it.
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().sv()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().sv()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dsv());
    }

    public String getFpVersion()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().fpv()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().fpv()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dfpv());
    }

    /**
     * -1 is passed as the default for whichever key is chosen; getCountryNumber also uses -1 for
     * "no match".
     */
    public int getCountryCode()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().cc()) ?
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().cc(), -1) :
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().dcc(), -1);
    }

    public String getTn()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().tn()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().tn()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dtn());
    }

    /**
     * Returns the stored int, not the device's current zone; getCurrentTimeZoneOffsetMinutes reads
     * the device instead.
     */
    public int getTimeZone()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().tz()) ?
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().tz(), -1) :
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().dtz(), -1);
    }

    /**
     * false is the default on both branches, so an unset flag reads as disabled.
     */
    public boolean isAppPushEnabled()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().apr()) ?
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().apr(), false) :
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().dapr(), false);
    }

    public boolean getPrFlag()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().pr()) ?
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().pr(), false) :
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().dpr(), false);
    }

    /**
     * -1 is the default for both keys, the same way getCountryCode handles an unset value.
     */
    public int getAvcCount()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().avc()) ?
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().avc(), -1) :
                FPPreferences.getInstance(context).getInt(FPConstants.getInstance().davc(), -1);
    }

    public String getAvnValue()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().avn()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().avn()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().davn());
    }

    // FPPreferences와 연관된 조건 체크 함수들
    public boolean hasSdkVersion()
    {
        // Works out to contains(primary) || contains(secondary): when the primary exists, the
        // first branch repeats the same check and returns true.
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().sv()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().sv()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().dsv());
    }

    public boolean hasFpVersion()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().fpv()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().fpv()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().dfpv());
    }

    public boolean hasTimeZone()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().tz()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().tz()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().dtz());
    }

    /**
     * Same primary-or-secondary presence test as hasSdkVersion, for the cc and dcc keys.
     */
    public boolean hasCountryCodeFlag()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().cc()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().cc()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().dcc());
    }

    public boolean hasAvcFlag()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().avc()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().avc()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().davc());
    }

    public boolean hasAvnFlag()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().avn()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().avn()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().davn());
    }

    /**
     * Checks only the primary key, unlike the has methods above. A value left under the secondary
     * key is not seen here until migrateOldPrefs moves it.
     */
    public boolean hasPushReceived()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().pr());
    }

    /**
     * Like hasPushReceived, looks only at the primary key and ignores the secondary one.
     */
    public boolean isAppPushReceived()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().apr());
    }

    // PUSH 관련 함수들
    public String getDeviceToken()
    {
        // Returns the raw comma-joined string that setDeviceTokens stored; getDeviceTokens splits
        // it.
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().dt()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dt()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().ddt());
    }

    /**
     * Splits the stored string on commas into a raw list. Example: "a,b" gives [a, b]. "a,b,"
     * gives [a, b] as well, because split drops trailing empty strings. Empty or null text gives
     * an empty list.
     */
    public ArrayList getDeviceTokens()
    {
        if (FPPreferences.getInstance(context).contains(FPConstants.getInstance().dt()))
        {
            String pushTokenCsv = FPPreferences.getInstance(context).getString(FPConstants.getInstance().dt());
            return TextUtils.isEmpty(pushTokenCsv) ? new ArrayList() : new ArrayList(Arrays.asList(pushTokenCsv.split(",")));
        }
        String pushTokenCsv = FPPreferences.getInstance(context).getString(FPConstants.getInstance().ddt());
        return TextUtils.isEmpty(pushTokenCsv) ? new ArrayList() : new ArrayList(Arrays.asList(pushTokenCsv.split(",")));
    }

    /**
     * Builds the plain text from two stamps: the stored ti() value, with the xix() text under
     * AppKey in the XML passed as the fallback, and the current UTC time. Both go into the
     * FPConstants.fis() pattern, and the result is encrypted with the stored push key. getXmlValue
     * runs on every call because it computes the fallback argument, even when ti() is stored. If
     * encryption fails, rsaEncrypt returns the unencrypted text.
     */
    public String buildSignedToken(String AppKey)
    {
        // Twelve digits to the minute, with a 24-hour hour. UTC is set explicitly so the stamp
        // does not depend on the device's zone.
        SimpleDateFormat getInstance = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone getTimeZone = TimeZone.getTimeZone("UTC");
        getInstance.setTimeZone(getTimeZone);
        String timestamp = getInstance.format(new Date());
        String XmlTimestamp = getXmlValue(AppKey, FPConstants.getInstance().xix(), 4);
        String PreTimestamp = FPPreferences.getInstance(context).getString(FPConstants.getInstance().ti(), XmlTimestamp);
        // Passes through getInstance(context), which reassigns the static context to the same
        // value it already has.
        String VersionName = FPUtility.getInstance(context).rsaEncrypt(getPushKey(), String.format(FPConstants.getInstance().fis(), PreTimestamp, timestamp));
        return VersionName;
    }

    /**
     * Same primary-or-secondary presence test as hasSdkVersion, for the ti and dti keys.
     */
    public boolean hasTimestamp()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().ti()) ?
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().ti()) :
                FPPreferences.getInstance(context).contains(FPConstants.getInstance().dti());
    }

    /**
     * Same lookup as the first stamp in buildSignedToken, without encryption. It also reads the
     * XML file on every call.
     */
    public String getTimestampFromXml(String AppKey)
    {
        String XmlTimestamp = getXmlValue(AppKey, FPConstants.getInstance().xix(), 4);
        String PreTimestamp = FPPreferences.getInstance(context).getString(FPConstants.getInstance().ti(), XmlTimestamp);
        return PreTimestamp;
    }

    /**
     * Reads only the primary key, with no secondary fallback. If no push key is stored, rsaEncrypt
     * gets whatever FPPreferences returns for a missing key.
     */
    public String getPushKey()
    {
        return FPPreferences.getInstance(context).getString(FPConstants.getInstance().pk());
    }

    public String getTimestamp()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().ti()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().ti()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dti());
    }

    // XML 관련 함수들
    private Document readXmlDocument()
    {
        // Returns null for an empty file, for parse or I/O errors (logged through FPLogger) and
        // for any other Throwable. That includes the NullPointerException thrown when xmlFile was
        // never set. Every caller must check for null.
        try
        {
            try
            {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = null;
                // Returns null early so an empty file is reported the same way as an unreadable
                // one, without calling the parser.
                if (xmlFile.length() == 0)
                {
                    return null;
                }
                doc = db.parse(xmlFile);
                return doc;
            }
            catch (ParserConfigurationException error)
            {
                FPLogger.e("ReadFile Error", "", error);
                return null;
            }
            catch (SAXException error)
            {
                FPLogger.e("ReadFile Error", "", error);
                return null;
            }
            catch (IOException error)
            {
                FPLogger.e("ReadFile Error", "", error);
                return null;
            }
        }
        catch (Throwable ex){}
        return null;
    }

    /**
     * Returns "" when file access is off, permission is missing, or the file is empty or
     * unreadable. Otherwise it looks at the first element named after the package. If ElementNode
     * equals FPConstants.xpkg(), the result is that element's own name. Otherwise FileMode chooses
     * the search over its children named APP. Mode 3 returns the attribute value when it equals
     * AppKey. Mode 4 returns the text of the ElementNode child in the APP whose attribute equals
     * AppKey. Any other mode yields "".
     */
    public String getXmlValue(String AppKey, String ElementNode, int FileMode)
    {
        String result = "";
        if (isFileAccessEnabled())
        {
            if (hasStoragePermission())
            {
                // Creates the directory if needed and sets xmlFile, which readXmlDocument
                // requires.
                ensureStorageDirectory();

                String PackageName = getPackageName();

                Document doc = readXmlDocument();
                if (doc == null)
                {
                    return "";
                }
                try
                {
                    // getElementsByTagName searches every depth in document order, so item(0) is
                    // the first element with the package name anywhere in the file.
                    Node Xfp = doc.getElementsByTagName(PackageName).item(0);
                    if (ElementNode.equals(FPConstants.getInstance().xpkg()))
                    {
                        if (Xfp != null)
                        {
                            result = Xfp.getNodeName();
                        }
                    }
                    else
                    {
                        if (Xfp != null && PackageName.equals(Xfp.getNodeName()))
                        {
                            NodeList Xak = Xfp.getChildNodes();
                            for (int i = 0; i < Xak.getLength(); i++)
                            {
                                Node Xn = Xak.item(i);
                                if ("APP".equals(Xn.getNodeName()))
                                {
                                    // Mode 3 ignores ElementNode and, on a match, returns text
                                    // equal to AppKey itself. A non-empty result therefore only
                                    // confirms that an entry exists.
                                    if(FileMode == 3){
                                        if (Xn.getAttributes() != null)
                                        {
                                            if (AppKey.equals(Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue()))
                                            {
                                                return Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue();
                                            }
                                        }
                                    }else {

                                        NodeList xaknl = Xn.getChildNodes();
                                        for (int j = 0; j < xaknl.getLength(); j++) {
                                            Node yy = xaknl.item(j);
                                            if (yy.getTextContent() != null) {
                                                if (ElementNode.equals(yy.getNodeName())) {
                                                    if (FileMode == 4) {
                                                        if (AppKey.equals(Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue())) {
                                                            result = yy.getTextContent();
                                                            // break leaves only the inner loop; the outer loop
                                                            // keeps scanning later APP children and would
                                                            // overwrite result if another one matched.
                                                            break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    // getNamedItem returns null when an APP element has no xakatr attribute, and
                    // the next getNodeValue call lands here. Whatever result held at that point is
                    // returned.
                    e.printStackTrace();
                }
            }
            else
            {
                FPLogger.i("getFileValue", "Permission Denied.");
                return "";
            }
        }
        else
        {
            FPLogger.i("getFileValue", "File Access False.");
            return "";
        }
        return result;
    }

    /**
     * Removes only the first child of the package element that is named FPConstants.xak() and
     * whose attribute matches AppKey, then rewrites the whole file. Nothing is written when no
     * entry matches, the file is empty or unreadable, or access or permission is missing.
     */
    public void deleteXmlNode(String AppKey){

        if (isFileAccessEnabled())
        {
            if (hasStoragePermission())
            {
                ensureStorageDirectory();

                String PackageName = getPackageName();

                Document doc = readXmlDocument();
                if (doc == null)
                {
                    return;
                }

                try
                {
                    Node Xfp = doc.getElementsByTagName(PackageName).item(0);
                    if (Xfp != null && PackageName.equals(Xfp.getNodeName()))
                    {
                        NodeList Xak = Xfp.getChildNodes();
                        for (int i = 0; i < Xak.getLength(); i++)
                        {
                            Node Xn = Xak.item(i);
                            if (FPConstants.getInstance().xak().equals(Xn.getNodeName()))
                            {
                                if (Xn.getAttributes() != null)
                                {
                                    if (AppKey.equals(Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue()))
                                    {
                                        // 노드 제거
                                        Node parentNode = Xn.getParentNode();
                                        parentNode.removeChild(Xn);

                                        // 변경된 XML을 저장
                                        writeXmlDocument(doc, xmlFile);
                                        // Returning right after removal matters because the live
                                        // NodeList Xak shrinks as soon as a child is removed.
                                        // Continuing the index loop would skip the next sibling.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                FPLogger.i("deleteNode", "Permission Denied.");
            }
        }
        else
        {
            FPLogger.i("deleteNode", "File Access False.");
        }
    }

    // XML 업데이트 함수
    public void saveXmlNode(String AppKey, String Idx, String Token)
    {
        // Writes or refreshes the entry for AppKey with Idx, Token and the device facts. A missing
        // or empty file gets a freshly serialized document. An existing package element gets its
        // matching entry updated, or a new entry appended when none matches. A file without the
        // package element gets a new package element under the root. IOException and
        // NullPointerException are printed and end the call.
        try
        {
            if (isFileAccessEnabled())
            {
                if (hasStoragePermission())
                {
                    // An empty Idx or Token stops the call before storage is touched, so no entry
                    // with a missing field is written.
                    if (TextUtils.isEmpty(Idx))
                    {
                        FPLogger.i("setXmlNode", "Idx is null");
                        return;
                    }
                    else if (TextUtils.isEmpty(Token))
                    {
                        FPLogger.i("setXmlNode", "Token is null");
                        return;
                    }
                    else
                    {
                        // Only Idx appears in the log; the token is replaced by *** so it never
                        // reaches the log.
                        FPLogger.e("setXmlNode", "IDX : " + Idx + " | Token : ***");
                    }

                    ensureStorageDirectory();

                    String packageName = getPackageName();
                    String deviceModel = getDeviceModel();
                    String apiLevelInfo = getApiLevelInfo();
                    String osVersion = getOsVersion();
                    // This local shadows the field. getXmlFile returns the same File that
                    // ensureStorageDirectory has just assigned.
                    File xmlFile = getXmlFile();

                    // 파일이 없거나 비어 있으면 새로 생성
                    if (!xmlFile.isFile() || xmlFile.length() == 0)
                    {
                        // 새 파일 생성
                        xmlFile.createNewFile();

                        // The document is built in a StringWriter and written to the file in a
                        // single write at the end.
                        FileOutputStream fileOutPut = new FileOutputStream(xmlFile);
                        XmlSerializer serializer = Xml.newSerializer();
                        StringWriter writer = new StringWriter();
                        serializer.setOutput(writer);
                        // A null encoding leaves the encoding out of the XML declaration; true
                        // sets the standalone flag.
                        serializer.startDocument(null, Boolean.valueOf(true));
                        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

                        // XML 문서 구조 생성
                        serializer.startTag(null, FPConstants.getInstance().xfp());
                        // Nesting: the xfp root, then the package element, then one xak element
                        // carrying the xakatr attribute. Inside it come xix (Idx), xtk (Token),
                        // xml (model), xos (apiLevelInfo) and xsk (osVersion). A dotted package
                        // name is a legal tag name, because XML allows dots after the first
                        // character.
                        serializer.startTag(null, packageName);
                        serializer.startTag(null, FPConstants.getInstance().xak());
                        serializer.attribute("", FPConstants.getInstance().xakatr(), AppKey);                 // 속성값 설정
                        serializer.startTag(null, FPConstants.getInstance().xix());
                        serializer.text(Idx);
                        serializer.endTag(null, FPConstants.getInstance().xix());
                        serializer.startTag(null, FPConstants.getInstance().xtk());
                        serializer.text(Token);
                        serializer.endTag(null, FPConstants.getInstance().xtk());
                        serializer.startTag(null, FPConstants.getInstance().xml());
                        serializer.text(deviceModel);
                        serializer.endTag(null, FPConstants.getInstance().xml());
                        serializer.startTag(null, FPConstants.getInstance().xos());
                        serializer.text(apiLevelInfo);
                        serializer.endTag(null, FPConstants.getInstance().xos());
                        serializer.startTag(null, FPConstants.getInstance().xsk());
                        serializer.text(osVersion);
                        serializer.endTag(null, FPConstants.getInstance().xsk());
                        serializer.endTag(null, FPConstants.getInstance().xak());
                        serializer.endTag(null, packageName);
                        serializer.endTag(null, FPConstants.getInstance().xfp());
                        serializer.endDocument();
                        serializer.flush();

                        // XML 내용 작성
                        fileOutPut.write(writer.toString().getBytes());
                        fileOutPut.close();
                        return;
                    }
                    else
                    {
                        // The file is non-empty here, so a null doc can only come from a parse or
                        // read failure. The doc.getElementsByTagName call below then throws, and
                        // the NullPointerException catch ends the call without writing.
                        Document doc = readXmlDocument();
                        boolean isPackageNode = false;

                        // 패키지명 노드가 존재하면 true로 업데이트
                        Node Xfp = doc.getElementsByTagName(packageName).item(0);
                        if (Xfp != null && packageName.equals(Xfp.getNodeName()))
                        {
                            isPackageNode = true;
                        }
                        // 기본적으로 잘 감싸져 있는 경우
                        if (isPackageNode)
                        {
                            // 패키지명 노드안에 아무런 자식 노드도 없을경우,
                            if (Xfp.getChildNodes().getLength() == 0)
                            {
                                // Searches the descendants of the root. item(0) is the same
                                // element as Xfp whenever the package element sits below the root,
                                // as every writer here places it.
                                NodeList xfpNodeList = doc.getDocumentElement().getElementsByTagName(packageName);

                                Element xakElement = doc.createElement(FPConstants.getInstance().xak());
                                xakElement.setAttribute(FPConstants.getInstance().xakatr(), AppKey);

                                Element ixElement = doc.createElement(FPConstants.getInstance().xix());
                                ixElement.appendChild(doc.createTextNode(Idx));

                                Element tokenElement = doc.createElement(FPConstants.getInstance().xtk());
                                tokenElement.appendChild(doc.createTextNode(Token));

                                Element modelElement = doc.createElement(FPConstants.getInstance().xml());
                                modelElement.appendChild(doc.createTextNode(deviceModel));

                                Element nElement = doc.createElement(FPConstants.getInstance().xos());
                                nElement.appendChild(doc.createTextNode(apiLevelInfo));

                                Element osElement = doc.createElement(FPConstants.getInstance().xsk());
                                osElement.appendChild(doc.createTextNode(osVersion));

                                xakElement.appendChild(ixElement);
                                xakElement.appendChild(tokenElement);
                                xakElement.appendChild(modelElement);
                                xakElement.appendChild(nElement);
                                xakElement.appendChild(osElement);

                                // The new entry becomes the package element's only element child.
                                xfpNodeList.item(0).appendChild(xakElement);

                                // 변경한 xml 파일로 저장
                                writeXmlDocument(doc, xmlFile);
                                return;
                            }


                            try
                            {
                                // Returns true after overwriting an existing entry in place; false
                                // sends control to the append block.
                                if (!updateAppKeyNode(packageName, AppKey, Idx, Token, deviceModel, apiLevelInfo, osVersion, doc))     // 일치하는 앱키가 없을시, 새로 추가
                                {
                                    // Same element layout as the empty-package branch and the
                                    // serializer path. A change to the entry format must be made
                                    // in all four builders, or readers such as getXmlValue will
                                    // miss fields.
                                    NodeList xfpNodeList = doc.getDocumentElement().getElementsByTagName(packageName);

                                    Element xakElement = doc.createElement(FPConstants.getInstance().xak());
                                    xakElement.setAttribute(FPConstants.getInstance().xakatr(), AppKey);

                                    Element ixElement = doc.createElement(FPConstants.getInstance().xix());
                                    ixElement.appendChild(doc.createTextNode(Idx));

                                    Element tokenElement = doc.createElement(FPConstants.getInstance().xtk());
                                    tokenElement.appendChild(doc.createTextNode(Token));

                                    Element modelElement = doc.createElement(FPConstants.getInstance().xml());
                                    modelElement.appendChild(doc.createTextNode(deviceModel));

                                    Element nElement = doc.createElement(FPConstants.getInstance().xos());
                                    nElement.appendChild(doc.createTextNode(apiLevelInfo));

                                    Element osElement = doc.createElement(FPConstants.getInstance().xsk());
                                    osElement.appendChild(doc.createTextNode(osVersion));

                                    xakElement.appendChild(ixElement);
                                    xakElement.appendChild(tokenElement);
                                    xakElement.appendChild(modelElement);
                                    xakElement.appendChild(nElement);
                                    xakElement.appendChild(osElement);

                                    xfpNodeList.item(0).appendChild(xakElement);
                                }
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }

                            // 변경한 xml 파일로 저장
                            writeXmlDocument(doc, xmlFile);
                            return;
                        } // 패키지명 노드가 존재하지 않는다면
                        else
                        {
                            // The new package element is appended as the root's last child,
                            // leaving other packages' elements in place.
                            Element rootElement = doc.getDocumentElement();

                            // 패키지명 엘리먼트
                            Element xfpElement = doc.createElement(packageName);

                            // 각 내용들 엘리먼트들
                            Element xakElement = doc.createElement(FPConstants.getInstance().xak());
                            xakElement.setAttribute(FPConstants.getInstance().xakatr(), AppKey);         // 속성값 설정

                            Element ixElement = doc.createElement(FPConstants.getInstance().xix());
                            ixElement.appendChild(doc.createTextNode(Idx));

                            Element tokenElement = doc.createElement(FPConstants.getInstance().xtk());
                            tokenElement.appendChild(doc.createTextNode(Token));

                            Element modelElement = doc.createElement(FPConstants.getInstance().xml());
                            modelElement.appendChild(doc.createTextNode(deviceModel));

                            Element nElement = doc.createElement(FPConstants.getInstance().xos());
                            nElement.appendChild(doc.createTextNode(apiLevelInfo));

                            Element osElement = doc.createElement(FPConstants.getInstance().xsk());
                            osElement.appendChild(doc.createTextNode(osVersion));

                            xakElement.appendChild(ixElement);
                            xakElement.appendChild(tokenElement);
                            xakElement.appendChild(modelElement);
                            xakElement.appendChild(nElement);
                            xakElement.appendChild(osElement);

                            xfpElement.appendChild(xakElement);

                            rootElement.appendChild(xfpElement);

                            // 변경한 xml 파일로 저장
                            writeXmlDocument(doc, xmlFile);
                            return;
                        }
                    }
                }
                else
                {
                    FPLogger.i("setXmlNode", "Permission Denied.");
                    return;
                }
            }
            else
            {
                FPLogger.i("setXmlNode", "File Access False.");
                return;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    // Xml 파일 내 업데이트 함수
    public boolean updateAppKeyNode(String packageName, String AppKey, String Idx, String Token,
                                     String deviceModel, String apiLevelInfo, String osVersion, Document doc)
    {
        // Updates only the first entry whose attribute equals AppKey and returns true. Children
        // that are absent are not created, and unknown children are kept. Returns false when the
        // package element is missing, no key matches, or a NullPointerException occurs, for
        // example on an entry without the xakatr attribute. The changes stay in doc; the caller
        // writes the file.
        try
        {
            Node Xfp = doc.getElementsByTagName(packageName).item(0);

            if (Xfp != null && packageName.equals(Xfp.getNodeName()))
            {
                NodeList Xak = Xfp.getChildNodes();
                for (int i = 0; i < Xak.getLength(); i++)
                {
                    Node Xn = Xak.item(i);
                    if (FPConstants.getInstance().xak().equals(Xn.getNodeName()))
                    {
                        if (Xn.getAttributes() != null)
                        {
                            // Logs every key it scans at debug level, before comparing it.
                            FPLogger.d("checkAppkeyAndUpdate", "xml Appkey : " + Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue());

                            // Calls equals on the stored attribute value, so a null AppKey simply
                            // fails to match, but a missing attribute throws.
                            if (Xn.getAttributes().getNamedItem(FPConstants.getInstance().xakatr()).getNodeValue().equals(AppKey))   //  일치하는 AppKey가 있다면
                            {

                                NodeList xaknl = Xn.getChildNodes();
                                for (int j = 0; j < xaknl.getLength(); j++)
                                {
                                    Node yy = xaknl.item(j);

                                    if (FPConstants.getInstance().xix().equals(yy.getNodeName()))
                                    {
                                        yy.setTextContent(Idx);
                                    }
                                    else if (FPConstants.getInstance().xtk().equals(yy.getNodeName()))
                                    {
                                        yy.setTextContent(Token);
                                    }
                                    else if (FPConstants.getInstance().xml().equals(yy.getNodeName()))
                                    {
                                        yy.setTextContent(deviceModel);
                                    }
                                    else if (FPConstants.getInstance().xos().equals(yy.getNodeName()))
                                    {
                                        yy.setTextContent(apiLevelInfo);
                                    }
                                    else if (FPConstants.getInstance().xsk().equals(yy.getNodeName()))
                                    {
                                        yy.setTextContent(osVersion);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializes the whole DOM over the file through the default identity Transformer. No indent
     * property is set, so whitespace is kept as it was parsed. Transformer errors are printed and
     * the method returns normally, so callers cannot tell whether the write succeeded.
     */
    public void writeXmlDocument(Document doc, File xmlFile)
    {
        try
        {
            DOMSource domSource = new DOMSource(doc);
            StreamResult result = new StreamResult(xmlFile);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(domSource, result);
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
    }

    // 기타
    public String getDeviceId()
    {
        // Same primary-or-secondary read as the getters above, for the i and di keys.
        // initTokenIfAbsent later replaces the i value with its hash.
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().i()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().i()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().di());
    }

    public String getAppKey()
    {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().ak()) ?
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().ak()) :
                FPPreferences.getInstance(context).getString(FPConstants.getInstance().dak());
    }

    /**
     * When the iei flag is false or unset, hashes the current device id, stores the hash as the
     * device id and sets the flag. Later calls then leave the id alone. An empty id stays empty,
     * because hashString returns it unchanged, but the flag is still set.
     */
    public void initTokenIfAbsent()
    {
        if (!getInstance(context).getIeiFlag()) saveTokenAndMark(hashString(getInstance(context).getDeviceId()));
    }

    /**
     * 0 is the default and means "never set"; isSessionExpired treats 0 as not expired.
     */
    public long getCacheDate() { return FPPreferences.getInstance(context).getLong(FPConstants.getInstance().cd(), 0L); }

    /**
     * These setters write only the primary key. A value under the secondary key stays until a
     * reset method or migrateOldPrefs removes it, although the getters above prefer the primary
     * key anyway.
     */
    public void setCountryCode(int i) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().cc(), i);
    }
    public void setDeviceId(String id) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().i(), id);
    }
    public void setAppKey(String key) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().ak(), key);
    }
    public void setAppPushReceived(boolean b) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().apr(), b);
    }
    public void setPushReceived(boolean b) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().pr(), b);
    }
    public void setPushKey(String key) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().pk(), key);
    }
    public void setFpVersion(String version) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().fpv(), version);
    }
    public void setSdkVersion(String version) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().sv(), version);
    }
    public void setTn(String tn) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().tn(), tn);
    }
    /**
     * Sets the iei flag to true; getIeiFlag then reports true and initTokenIfAbsent stops
     * re-hashing.
     */
    public void markIeiSet() {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().iei(), true);
    }
    public void setCacheDate(long cacheDate) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().cd(), cacheDate);
    }
    /**
     * Stored as one comma-joined string. getDeviceTokens splits on commas, so a token that
     * contains a comma comes back as two entries.
     */
    public void setDeviceTokens(ArrayList pushTokens) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().dt(), TextUtils.join(",", pushTokens));
    }
    public void setAvnValue(String value) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().avn(), value);
    }
    public void setAvcCount(int avc) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().avc(), avc);
    }
    public void setTimeZone(int timeZone) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().tz(), timeZone);
    }
    public void setTimestamp(String timestamp) {
        FPPreferences.getInstance(context).put(FPConstants.getInstance().ti(), timestamp);
    }


    // FPUtility에서 사용되는 기타 유틸리티 함수들
    public void saveTokenAndMark(String Token)
    {
        // Stores the id before the flag; initTokenIfAbsent passes the hashed id here.
        setDeviceId(Token);
        markIeiSet();
    }

    /**
     * Collects five request parameters keyed by FPConstants names. The pti value comes from
     * buildSignedToken, which reads the XML file and encrypts. pdc is -1 when the locale's country
     * has no match in the code table.
     */
    public HashMap<Object, Object> buildParams(String AppKey, String DeviceToken)
    {
        HashMap<Object, Object> urlParameters = new HashMap<>();
        urlParameters.put(FPConstants.getInstance().pak(), AppKey);
        urlParameters.put(FPConstants.getInstance().psk(), DeviceToken);
        urlParameters.put(FPConstants.getInstance().pti(), buildSignedToken(AppKey));
        urlParameters.put(FPConstants.getInstance().pdt(), "A");
        urlParameters.put(FPConstants.getInstance().pdc(), getCountryNumber());
        return urlParameters;
    }

    /**
     * Returns true for a non-empty value. For null or empty input it returns false, and it calls
     * onError only when listener is a NetworkUtility.ObjectListener. instanceof is false for null,
     * so a null listener is skipped.
     */
    public boolean notifyIfEmpty(String value, String errorCode, String errorMessage, Object listener) {
        if (TextUtils.isEmpty(value)) {
            if (listener != null && listener instanceof NetworkUtility.ObjectListener) {
                ((NetworkUtility.ObjectListener) listener).onError(errorCode, errorMessage);
            }
            return false;
        }
        return true;
    }

    /**
     * getOffset takes the current instant, so daylight saving is included. Example: a zone at
     * UTC+9 gives 32,400,000 ms / 60,000 = 540; UTC-5 gives -300.
     */
    public int getCurrentTimeZoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        long offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return (int) (offsetInMillis / 60000);
    }

    /**
     * Decodes a Base64 X.509 public key, encrypts the message bytes with the FPConstants.erap()
     * transformation, and returns the ciphertext as Base64 without line breaks. On any of the
     * caught exceptions, including IllegalBlockSizeException for input too long for the cipher,
     * the original message is returned unchanged.
     */
    public String rsaEncrypt(String publicKey, String message)
    {
        byte[] cipherText = null;
        String cipherMessage = message;

        try
        {
            // Base64.decode throws IllegalArgumentException on malformed input; that exception is
            // not in the catch list and propagates.
            byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory rsaKeyFac = KeyFactory.getInstance(FPConstants.getInstance().era());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
            PublicKey pubKey = rsaKeyFac.generatePublic(keySpec);

            // get an RSA cipher object
            final Cipher cipher = Cipher.getInstance(FPConstants.getInstance().erap());

            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // getBytes uses the default charset, so a non-ASCII message encrypts as UTF-8 bytes on
            // Android.
            cipherText = cipher.doFinal(message.getBytes());
            cipherMessage = Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }

        return cipherMessage;
    }

    /**
     * Returns null or empty input unchanged. It returns null when the FPConstants.esa() algorithm
     * is unavailable, otherwise the lowercase hex digest of the default-charset bytes.
     */
    public String hashString(String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return s;
        }

        MessageDigest m;
        String hash = null;

        try
        {
            m = MessageDigest.getInstance(FPConstants.getInstance().esa());
            byte[] digest = m.digest(s.getBytes());
            StringBuilder builder = new StringBuilder();
            // Example: byte 0x0A gives 10 + 256 = 266, hex "10a", and substring(1) leaves "0a".
            // Byte 0xFF gives 511, "1ff", "ff". Masking with 0xff first maps negative bytes to 0
            // to 255.
            for (int i = 0; i < digest.length; i++)
            {
                // two lowercase hex digits per byte, keeping leading zeros
                builder.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
            }
            hash = builder.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Replacements run in order, with &amp; first, so "&amp;lt;" becomes "&lt;" and then "<".
     * replaceAll treats its arguments as regular expressions; the replacement for <bs> is an
     * escaped backslash, so each <bs> becomes a single backslash. Both <quat> and &quot; turn into
     * a double quote.
     */
    public String unescapeHtml(String s) {
        // Check if the input string is empty or null
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Replace HTML entities with their corresponding characters
        s = s.replaceAll("&amp;", "&")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&#039;", "'")
                .replaceAll("<br>", "\n")
                .replaceAll("<bs>", "\\\\")
                .replaceAll("<quat>", "\"");
        return s;
    }

    /**
     * Performs the same three tag replacements as the end of unescapeHtml, but with literal
     * replace, so the backslash needs no regex escaping. HTML entities are left alone. Unlike
     * unescapeHtml, it has no empty check, so null input throws NullPointerException.
     */
    public String unescapeTags(String s) {
        s = s.replace("<br>", "\n")
                .replace("<bs>", "\\");
        s = s.replace("<quat>", "\"");

        return s;
    }

    // false if the text contains any of the blocked sequences
    public boolean isValidString(String s) {
        // Null or empty text counts as invalid.
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add("<!--");
        list.add("-->");
        list.add("\"");
        list.add("'");
        list.add("  //sValid = sValid.replaceAll(\"\\%)");
        list.add("/*");
        list.add("*/");
        list.add("%00");
        list.add("&");
        // Plain substring test against each entry. Example: "a&b" and "it's" fail, while "a b"
        // passes.
        for (String blocked : list) {
            if (s.contains(blocked)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a boxed Boolean that initTokenIfAbsent unboxes with !. Both branches default to
     * false.
     */
    public Boolean getIeiFlag() {
        return FPPreferences.getInstance(context).contains(FPConstants.getInstance().iei()) ?
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().iei(), false) :
                FPPreferences.getInstance(context).getBoolean(FPConstants.getInstance().diei(), false);
    }

    /**
     * Each reset removes both the secondary and the primary key, so the matching getter falls back
     * to its default afterwards.
     */
    public void resetAppPrefs() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().dapr());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().apr());
    }

    public void resetAppKey() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().dak());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().ak());
    }

    public void resetDeviceInfo() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().di());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().i());
    }

    public void resetPushReceived() {
        // The secondary key is removed through a direct editor commit, which writes synchronously;
        // the primary key goes through FPPreferences.remove.
        FPPreferences.getInstance(context).getPreferences().edit().remove(FPConstants.getInstance().dpr()).commit();
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().pr());
    }

    public void resetTimestamp() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().dti());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().ti());
    }

    public void resetDeviceTokens() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().ddt());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().dt());
    }

    public void resetTokenNumber() {
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().dtn());
        FPPreferences.getInstance(context).remove(FPConstants.getInstance().tn());
    }

    /**
     * Moves values from thirteen secondary keys onto their primary keys. Each matching value is
     * written under the primary key, overwriting anything already there, and the old key is
     * removed with commit. Entries under other keys, including ddt for device tokens, stay in
     * place, where getDeviceTokens still finds them through its fallback. A second run finds no
     * secondary keys left and changes nothing.
     */
    public void migrateOldPrefs() {
        Object obj;
        for (Map.Entry entry : FPPreferences.getInstance(context).getPreferences().getAll().entrySet()) {
            obj = entry.getValue();
            // SharedPreferences keys are strings, so this cast holds for every entry.
            String str2 = (String) entry.getKey();
            String str3;
            if (FPConstants.getInstance().dtn().equals(str2)) {
                str3 = FPConstants.getInstance().tn();
            } else if (FPConstants.getInstance().dti().equals(str2)) {
                str3 = FPConstants.getInstance().ti();
            } else if (FPConstants.getInstance().dak().equals(str2)) {
                str3 = FPConstants.getInstance().ak();
            } else if (FPConstants.getInstance().dsv().equals(str2)) {
                str3 = FPConstants.getInstance().sv();
            } else if (FPConstants.getInstance().dfpv().equals(str2)) {
                str3 = FPConstants.getInstance().fpv();
            } else if (FPConstants.getInstance().davc().equals(str2)) {
                str3 = FPConstants.getInstance().avc();
            } else if (FPConstants.getInstance().davn().equals(str2)) {
                str3 = FPConstants.getInstance().avn();
            } else if (FPConstants.getInstance().dcc().equals(str2)) {
                str3 = FPConstants.getInstance().cc();
            } else if (FPConstants.getInstance().dtz().equals(str2)) {
                str3 = FPConstants.getInstance().tz();
            } else if (FPConstants.getInstance().diei().equals(str2)) {
                str3 = FPConstants.getInstance().iei();
            } else if (FPConstants.getInstance().di().equals(str2)) {
                str3 = FPConstants.getInstance().i();
            } else if (FPConstants.getInstance().dpr().equals(str2)) {
                str3 = FPConstants.getInstance().pr();
            } else if (FPConstants.getInstance().dapr().equals(str2)) {
                str3 = FPConstants.getInstance().apr();
            }else str3 = null;
            // str3 stays null for keys outside the mapping, and those entries are left untouched.
            if (!TextUtils.isEmpty(str3)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("key : ").append(str2).append(" ||  value : ");
                stringBuilder.append(obj.toString());
                FPLogger.d("copyPrefs", stringBuilder.toString());
                FPPreferences.getInstance(context).put(str3, obj);
                FPPreferences.getInstance(context).getPreferences().edit().remove(str2).commit();
            }
        }
    }

    /**
     * Returns a fixed identifier that is not read from preferences or the package.
     */
    public String getAppId() {
        return "3504";
    }

    public boolean isFileAccessEnabled()   // 파일 접근이 가능한지, true / false 리턴
    {
        // A static flag in FPConstants, shared by every caller; each XML method checks it first.
        return FPConstants.fileAccessEnabled;
    }

    public boolean hasStoragePermission() // 권한 확인
    {
        // From API 30 on, all-files access is required. Below that, both the read and the write
        // runtime permissions must be granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) // ANDROID 11이면
        {
            return Environment.isExternalStorageManager();
        }
        else
        {
            return (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Returns true only when a cache date is set and lies more than 180 whole days from now.
     * Example: 181 days ago gives toDays 181, which is over 180, so true; exactly 180 days gives
     * false. Math.abs means a date in the future counts the same way.
     */
    public boolean isSessionExpired() {
        long cl = getCacheDate();
        if (cl != 0) {
            long now = System.currentTimeMillis();
            long diff = Math.abs(now - cl);
            long pm = TimeUnit.MILLISECONDS.toDays(diff);
            if (pm > 180) return true;
        }
        return false;
    }

    /**
     * Both patterns use the default locale and zone. Returns "" on ParseException. An invalid
     * pattern throws IllegalArgumentException, which is not caught. parse(String) can stop before
     * the end of the input, so trailing text may be ignored.
     */
    public String reformatDate(String oldN, String newN, String date) {
        try {
            Date s = new SimpleDateFormat(oldN).parse(date);
            return new SimpleDateFormat(newN).format(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Counts a network that is still connecting as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * Matches the default locale's country against cd_2 for two-letter codes or cd_3 for
     * three-letter codes in the country code table. Without a break, the last matching row wins.
     * Returns -1 for an empty country, a code of any other length, no match, or a JSON or null
     * error.
     */
    public int getCountryNumber() {
        int i = -1;
        try {
            String k = Locale.getDefault().getCountry();
            JSONArray jArray = BelnoVexCountryCode.getCountryCodes();
            if (k.trim().length() == 2) {
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject json = (JSONObject) jArray.get(j);
                    String ix = json.optString("cd_2");
                    if (k.trim().equals(ix)) {
                        i = json.optInt("cd_num");
                    }
                }
            } else if (k.trim().length() == 3) {
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject json = (JSONObject) jArray.get(j);
                    String ix = json.optString("cd_3");
                    if (k.trim().equals(ix)) {
                        i = json.optInt("cd_num");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return i;
    }
}
