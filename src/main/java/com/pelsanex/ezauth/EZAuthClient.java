/*
 * Talks to the game's HTTP API through one shared client. setupSharedInstanceWithUrl creates it
 * with a base URL and an API key header, and setup then records the device details and syncs with
 * the server clock. Most calls go through setupRequestForPath, which turns a map into a JSON body,
 * adds device, player and timestamp headers, signs the request and returns the status and body as
 * an EZResult. The public methods then parse that result with Jackson. Calls depend on each other
 * through shared fields: signed requests fail until setup has set serverSync, enabled chooses the
 * API version used in most paths, and login or create calls store the credentials that later
 * requests send.
 */
package com.pelsanex.ezauth;

import android.util.Log;

import com.pelsanex.ezauth.json.AlertCmd;
import com.pelsanex.ezauth.json.Comparison;
import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.ezauth.json.DrawResult;
import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.ezauth.json.EZResult;
import com.pelsanex.ezauth.json.Game;
import com.pelsanex.ezauth.json.GameEnabled;
import com.pelsanex.ezauth.json.GiftCards;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.ezauth.json.RankCmd;
import com.pelsanex.ezauth.json.RankV4;
import com.pelsanex.ezauth.json.SystemTime;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps connection settings, device details, clock-sync values and the current player's
 * credentials in fields that every request reads, so this one object carries the whole session.
 * The public methods block on network I/O and report failure by returning null or -1 instead of
 * throwing.
 */
public class EZAuthClient {

    /**
     * Prefix of every request URL; aKeyName and aKeyValue form a header sent by setup, enabled and
     * every setupRequestForPath call.
     */
    private String baseUrl;
    private String aKeyName;
    private String aKeyValue;

    /**
     * Stays null until setupSharedInstanceWithUrl runs; several methods below reach themselves
     * through sharedInstance(), so they depend on it too.
     */
    private static EZAuthClient sharedInstance = null;

    /**
     * Connect and read timeout in milliseconds, applied in setupRequestForPath, scanKLMC and
     * getDrawResult; setup and enabled keep the connection's defaults.
     */
    private int requestTimeout = kQueryTimeout;
    private static final int kQueryTimeout = 8000;

    /**
     * Base of the signing key: setup signs with it alone, while setupRequestForPath appends "1"
     * and serverSync to it. The constructor extends it before any use.
     */
    private String kSecret = "SECRET_PLACEHOLDER";
    /**
     * Device details filled by setup and copied into request bodies and headers; they stay null
     * while setup has not run.
     */
    private String udid;
    private String os;
    private String osVersion;
    private String appVersion;
    private String deviceModel;
    private String userAgent;
    private String appInternalCode;
    /**
     * Set only through setCoords and read only when scanKLMC builds its path.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Last three digits of the server timestamp, mixed into the signing key; null until a setup
     * succeeds, and setupRequestForPath refuses to send while it is null.
     */
    private String serverSync;
    /**
     * Offset such that System.currentTimeMillis() minus it gives the value sent as
     * x-zee_timestamp.
     */
    private long timeSyncRef;
    /**
     * Credentials stored by createPlayer, the login methods and restoreSession; when non-null each
     * one is sent as a header and appended to the signed text.
     */
    private String playerId;
    private String authToken;
    /**
     * Starting at 0 makes the first getSessionId call always create a UUID.
     */
    private long uuidCreationDate = 0;
    private UUID sessionId;
    /**
     * Version segment used in most paths. It starts at v4 and is switched by enabled; the v2-only
     * methods return early under any other value.
     */
    private String apiGameVersion = "v4";


    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "W";

    /**
     * The letters match the suffixes of the pushD, pushT, pushW, pushH and pushS keys sent by
     * pushSettingsUpdate.
     */
    public static final String PUSHOPTION_NEWTICKET = "T";
    public static final String PUSHOPTION_DRAWOPENS = "D";
    public static final String PUSHOPTION_WEEKWINNERS = "W";
    public static final String PUSHOPTION_ENTERTOP100 = "H";
    public static final String PUSHOPTION_SHARING = "S";

    /**
     * Single-letter status codes; setGiftCardAsUsed forwards whatever status it receives,
     * unchanged, as sStatus.
     */
    public static final String GIFTCARD_ASSIGNED = "A";
    public static final String GIFTCARD_USED = "U";


    // Private constructor
    private EZAuthClient(String anUrl, String aKeyName, String aKeyValue) {
        // Reached only from setupSharedInstanceWithUrl; device details and sync values stay unset
        // until setup runs.
        this.baseUrl = anUrl;
        this.aKeyName = aKeyName;
        this.aKeyValue = aKeyValue;
        // Only one instance is ever built, so this extension of the key happens exactly once.
        this.kSecret += "c";
    }

    // Static 'instance' method
    public static EZAuthClient sharedInstance( ) {
        // Returns null before setupSharedInstanceWithUrl has been called.
        return sharedInstance;
    }


    /**
     * Builds the instance only on the first call. Later calls return the existing one and ignore
     * their arguments, so the base URL and key cannot be changed afterwards.
     */
    public static EZAuthClient setupSharedInstanceWithUrl(String anUrl, String aKeyName, String aKeyValue) {
        if (sharedInstance == null) sharedInstance = new EZAuthClient(anUrl, aKeyName, aKeyValue);
        return sharedInstance;
    }


    /**
     * Returns "A" followed by a UUID that is replaced once more than 20 whole minutes have passed
     * since it was made. Example: a UUID made at minute 0 and read at 20 min 59 s gives elapsed 20
     * after integer division by 60000, so it is kept; at 21 minutes it is replaced.
     */
    private String getSessionId() {
        // mise a jour du sessionId tous les 20 minutes
        long elapsed = (System.currentTimeMillis()-uuidCreationDate)/ 60000;
        if (elapsed>20) {
            sessionId = UUID.randomUUID();
            uuidCreationDate = System.currentTimeMillis();
        }
        return "A"+sessionId.toString();
    }

    /**
     * Takes longitude first, and scanKLMC also writes longitude before latitude in its path.
     */
    public void setCoords(double lng, double lat) {
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Stores the device details used by every later request, then posts to system/auth_systemTime
     * under the current apiGameVersion. That request is signed over the URL alone with kSecret,
     * because serverSync is not known yet. On 200 it derives serverSync and timeSyncRef and posts
     * EZAuthClientReady; any other status or any exception is only logged, so callers learn of
     * success through the event and not through a return value.
     */
    public void setup(String aUdid , String aOS, String aOSVersion, String anAppVersion, String aDeviceModel, String aUserAgent, String anAppInternalCode)
    {
        try {
            String setupUrl = baseUrl + "/api/" + apiGameVersion + "/system/auth_systemTime";
            // The fields are assigned before the request, so they are kept even when the sync
            // fails.
            this.udid = aUdid;
            this.os = aOS;
            this.osVersion = aOSVersion;
            this.appVersion = anAppVersion;
            this.deviceModel = aDeviceModel;
            this.userAgent = aUserAgent;
            this.appInternalCode = anAppInternalCode;

            URL url = new URL(setupUrl);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

            httpCon.setDoInput(true);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("User-Agent", aUserAgent);
            httpCon.setRequestProperty("Content-Type", "application/json" );
            httpCon.setRequestProperty(aKeyName, aKeyValue);

            String value = signClearText(setupUrl , kSecret);
            httpCon.setRequestProperty("x-zee_sign", value);

            httpCon.connect();


            // si pas de probleme
            int responseCode = httpCon.getResponseCode();
            if (responseCode==200) {
                // Lines are joined without separators, which leaves JSON content intact.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                String readLine = "";
                String responseContent = "";
                while ((readLine = bufferedReader.readLine()) != null) {
                    responseContent = responseContent + readLine;
                }
                bufferedReader.close();

                ObjectMapper mapper = new ObjectMapper();
                // Unknown fields are ignored so that extra server fields do not break parsing;
                // every parser in this class does the same.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                SystemTime itemContent = mapper.readValue(responseContent, SystemTime.class);

                EZLog.i("INFO", "[setup] systemTime:" + itemContent.getTimeStamp());

                // reference de temps client/serveur
                long serverTime = itemContent.getTimeStamp();
                serverSync = serverTime + "";
                // Keeps the last three characters, e.g. 98765 becomes "765"; a string shorter than
                // three characters throws, and the catch below logs it.
                serverSync = serverSync.substring(serverSync.length() - 3);
                long current = System.currentTimeMillis();
                // At this instant System.currentTimeMillis() - timeSyncRef equals serverTime /
                // 1000, and that difference then moves forward with the local clock.
                timeSyncRef = current - serverTime / 1000;

                // Listeners use this event to know that signed requests can now be sent.
                EventBus.getDefault().post(new EZAuthClientReady());
            }
            else {
                EZLog.e("ERROR", "[setup] bad HTTP code:" + responseCode);
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[setup] exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Installs saved credentials and checks them with getPlayerInfo. When that returns null, the
     * token is cleared but the player id is kept, so later requests carry the id without a token.
     */
    public LoginCmd restoreSession(String aPlayerId, String anAuthToken) {
        playerId = aPlayerId;
        authToken = anAuthToken;

        LoginCmd cmd = getPlayerInfo();
        if (cmd==null) {
            playerId = aPlayerId;
            authToken = null;
        }
        return cmd;
    }

    /**
     * Unsigned request that uses the connection's default GET method. The arguments go into the
     * query string without encoding. On 200 it also picks apiGameVersion, v2 when gameV2Enabled is
     * set and v4 otherwise, which changes the paths of most later calls and whether the v2-only
     * methods run. Any other status returns null and leaves the version unchanged.
     */
    public GameEnabled enabled(String appCode, String sScanShopId)
    {
        try {
            String path = String.format("/api/v4/game/enabled?sAppCode=%1$s&nShopId=%2$s", appCode, sScanShopId);

            URL url = new URL(baseUrl + path);

            HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
            httpCon.setRequestProperty("User-Agent", userAgent);
            httpCon.setRequestProperty("Content-Type", "application/json");
            httpCon.setRequestProperty(aKeyName, aKeyValue);
            httpCon.connect();


            // si pas de probleme
            int responseCode = httpCon.getResponseCode();
            if(responseCode==200)
            {
                // lecture de la reponse
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                String readLine = "";
                String responseContent = "";

                while((readLine=bufferedReader.readLine())!=null)
                {
                    responseContent = responseContent + readLine;
                }

                bufferedReader.close();

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                GameEnabled enabled = mapper.readValue(responseContent, GameEnabled.class);
                enabled.setHttpCode(responseCode);

                if (enabled.getGameV2Enabled()) {
                    apiGameVersion = "v2";
                }
                else {
                    apiGameVersion = "v4";
                }
                return enabled;
            }

        }
        catch (Exception e) {
            EZLog.e("ERROR", "[track] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always uses the v4 path, whatever apiGameVersion holds. It sends the stored playerId, which
     * may be null, and the duration as a string. Any returned result is parsed, whatever its
     * status.
     */
    public RankV4 newTicketCompleted(int nGameDuration) {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sPlayerId",playerId);
            payloadJSON.put("nGameDuration",String.valueOf(nGameDuration));

            String path = "/api/v4/player/newTicketCompleted";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                RankV4 rank = mapper.readValue(result.getResult(), RankV4.class);
                rank.setHttpCode(result.getHttpCode());
                return rank;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[newTicketCompleted] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Email, Facebook id, password and gender are added only when non-null. The other fields are
     * always added, and bodyString writes a null value as the JSON literal null. The stored
     * playerId and authToken are replaced by the parsed ones whenever any response arrives,
     * whatever its status.
     */
    public LoginCmd createPlayer(String aScanPlayerId, String aFacebookId, String aFirstname, String aName, String aPassword, String aPseudo, String aGender, String aCarteId, String aPanonceau)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sUDID",udid);
            payloadJSON.put("sOS",os);
            payloadJSON.put("sOSVersion",osVersion);
            payloadJSON.put("sAppVersion",appVersion);
            payloadJSON.put("sDeviceModel",deviceModel);

            // The scan player id is sent as the email field.
            if (aScanPlayerId!=null) payloadJSON.put("sEmail",aScanPlayerId);
            if (aFacebookId!=null) payloadJSON.put("sFacebookId",aFacebookId);
            if (aPassword!=null) payloadJSON.put("sPassword",aPassword);
            payloadJSON.put("sFirstname",aFirstname);
            payloadJSON.put("sName",aName);
            if (aGender!=null) payloadJSON.put("sGender",aGender);
            payloadJSON.put("sNickname",aPseudo);
            payloadJSON.put("sLeclercId",aPanonceau);
            payloadJSON.put("sCardNumber",aCarteId);

            String path = "/api/" + apiGameVersion + "/player/create";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);
                loginCmd.setHttpCode(result.getHttpCode());

                this.playerId = loginCmd.getPlayerId();
                this.authToken = loginCmd.getAuthToken();
                return loginCmd;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[createPlayerWithEmail] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike loginWithFacebook, it parses and stores credentials only on 200; every other status
     * returns null and leaves the stored credentials as they were.
     */
    public LoginCmd loginWithEmail(String aScanPlayerId, String aPassword, String aPanonceau)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sPassword",aPassword);
            payloadJSON.put("sEmail",aScanPlayerId);
            payloadJSON.put("sUDID",udid);
            payloadJSON.put("sOS",os);
            payloadJSON.put("sOSVersion",osVersion);
            payloadJSON.put("sAppVersion",appVersion);
            payloadJSON.put("sDeviceModel",deviceModel);
            payloadJSON.put("sLeclercId",aPanonceau);

            String path = "/api/" + apiGameVersion + "/player/login";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                if (result.getHttpCode() == 200) {
                    LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);
                    loginCmd.setHttpCode(result.getHttpCode());

                    this.playerId = loginCmd.getPlayerId();
                    this.authToken = loginCmd.getAuthToken();
                    EZLog.i("INFO", "[loginWithEmail]:" + loginCmd.getPlayer().getEmail());
                    return loginCmd;
                }
                else return null;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[loginWithEmail] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    // Pour le Tracking des ecrans
    public int track(String sScreenPath)
    {
        // Returns the HTTP status, or -1 when no response arrived. The session id sent here comes
        // from getSessionId and is renewed on its 20-minute rule.
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sScreenPath",sScreenPath);
            payloadJSON.put("sUserSessionId",getSessionId());
            payloadJSON.put("sUDID",udid);
            payloadJSON.put("sOS",os);
            payloadJSON.put("sOSVersion",osVersion);
            payloadJSON.put("sAppVersion",appVersion);
            payloadJSON.put("sDeviceModel",deviceModel);

            String path = "/api/" + apiGameVersion + "/player/track";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                return result.getHttpCode();
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[track] exception:" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Uses the same login path as loginWithEmail but sends the id as sFacebookId. It stores the
     * parsed credentials for any status.
     */
    public LoginCmd loginWithFacebook(String aScanPlayerId, String aPanonceau)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sFacebookId",aScanPlayerId);
            payloadJSON.put("sUDID",udid);
            payloadJSON.put("sOS",os);
            payloadJSON.put("sOSVersion",osVersion);
            payloadJSON.put("sAppVersion",appVersion);
            payloadJSON.put("sDeviceModel",deviceModel);
            payloadJSON.put("sLeclercId",aPanonceau);

            String path = "/api/" + apiGameVersion + "/player/login";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);
                loginCmd.setHttpCode(result.getHttpCode());

                this.playerId = loginCmd.getPlayerId();
                this.authToken = loginCmd.getAuthToken();
                return loginCmd;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[loginWithFacebook] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the token whenever any response arrives, 200 or not, and keeps playerId; returns -1
     * when nothing came back.
     */
    public int logout()
    {
        try {
            String path = "/api/" + apiGameVersion + "/player/logout";
            // A null body makes bodyString write an empty body and adds nothing to the signed
            // text.
            EZResult result = setupRequestForPath(path, null, null, "POST",true);
            if (result!=null) {
                authToken = null;
                return result.getHttpCode();
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[logout] exception:" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the HTTP status, or -1 when no response arrived.
     */
    public int sendPasswordForEmail(String email)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sEmail", email);

            String path = "/api/" + apiGameVersion + "/player/passwordLost";
            EZResult result = setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                return result.getHttpCode();
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[sendPasswordForEmail] exception:" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses any result whose body is non-null, whatever its status. When setupRequestForPath
     * returns null, the getResult call throws, and the catch turns that into a null return, which
     * restoreSession relies on.
     */
    public LoginCmd getPlayerInfo()
    {
        try {
            String path = "/api/" + apiGameVersion + "/player/infos";
            EZResult result = setupRequestForPath(path, null, null, "POST",true);
            if (result.getResult()!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);
                loginCmd.setHttpCode(result.getHttpCode());
                return loginCmd;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[getPlayerInfo] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each flag is sent as the string "1" or "0", so the body holds JSON strings and not booleans.
     * The returned LoginCmd has no HTTP code set.
     */
    public LoginCmd pushSettingsUpdate(boolean pushD, boolean pushT, boolean pushW, boolean pushH, boolean pushS)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("pushD",(pushD) ? "1" : "0");
            payloadJSON.put("pushT",(pushT) ? "1" : "0");
            payloadJSON.put("pushW",(pushW) ? "1" : "0");
            payloadJSON.put("pushH",(pushH) ? "1" : "0");
            payloadJSON.put("pushS",(pushS) ? "1" : "0");

            String path = "/api/" + apiGameVersion + "/player/update";
            // sharedInstance() is this same object, since only one instance is ever built.
            EZResult result = EZAuthClient.sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);

                EZLog.i("INFO","[pushSettingsUpdate] pushDraw=" + pushD + ", pushT=" + pushT + ", pushW=" + pushW +", pushH=" +pushH + " , pushS="+pushS);
                return loginCmd;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[pushSettingsUpdate] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every field is added even when null and then written as JSON null. The shop and card keys
     * here are sPanonceau and sLeclercCardNumber, not the sLeclercId and sCardNumber used by
     * createPlayer.
     */
    public LoginCmd playerUpdate(String aScanUserId, String aFirstname, String aName, String aPassword, String aPseudo, String aGender, String aCarteId, String aPanonceau)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sEmail",aScanUserId);
            payloadJSON.put("sPassword",aPassword);
            payloadJSON.put("sFirstname",aFirstname);
            payloadJSON.put("sName",aName);
            payloadJSON.put("sGender",aGender);
            payloadJSON.put("sNickname",aPseudo);
            payloadJSON.put("sPanonceau",aPanonceau);
            payloadJSON.put("sLeclercCardNumber",aCarteId);

            String path = "/api/" + apiGameVersion + "/player/update";
            EZResult result = EZAuthClient.sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                LoginCmd loginCmd = mapper.readValue(result.getResult(), LoginCmd.class);

                EZLog.i("INFO","[playerUpdate] successful");
                return loginCmd;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[playerUpdate] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always uses the v4 path and puts the udid, shop ids, EAN and mode into it without encoding.
     * Only a 200 result is parsed.
     */
    public Comparison scanV4(String scanMode, String leclercShopIds, String ean, String leclercId)
    {
        try {
            String path = "/api/v4/scan/scanProductForShops/"+udid+"/" + leclercShopIds + "/"+ean+"/" + scanMode;

            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sLeclercId", leclercId);

            // With bSigned false, x-zee_bsign is "0" and the body is left out of the signed text;
            // the URL, credentials, udid and timestamp are still signed.
            EZResult result = sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST", false);
            if (result!=null) {
                if (result.getHttpCode() == 200) {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Comparison comparison = mapper.readValue(result.getResult(), Comparison.class);
                    comparison.setHttpCode(result.getHttpCode());
                    return comparison;
                } else return null;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[scan] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a direct GET outside setupRequestForPath: no signature, no device or player headers,
     * only its own key header. The path ends with longitude and latitude as given to setCoords.
     */
    public Comparison scanKLMC(String sScanShopIds, String sEan)
    {
        String path = baseUrl+"/api/scanProductKMLC/" + udid + "/" + sScanShopIds + "/"+ sEan +"/"+longitude+"/"+latitude;

        try {
            EZLog.i("INFO","Requesting URL " + path + " with HTTP method GET");
            URL url = new URL(path);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.addRequestProperty("x-leclerc-qelmc-api-key", "API_KEY_PLACEHOLDER");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(requestTimeout);
            connection.setReadTimeout(requestTimeout);


            int responseCode = connection.getResponseCode();
            if(responseCode==200)
            {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String readLine = "";
                String responseContent = "";

                while((readLine=bufferedReader.readLine())!=null)
                {
                    responseContent = responseContent+readLine;
                }
                bufferedReader.close();
                EZLog.i("INFO","[scanKLMC:"+responseCode+"] content:"+responseContent);

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                Comparison comparison = mapper.readValue(responseContent, Comparison.class);
                comparison.setHttpCode(connection.getResponseCode());

                // The size check keeps get(0) from failing on an empty list. A missing EAN on the
                // first product is filled with the scanned one.
                if (comparison.getProducts()!=null && comparison.getProducts().size()>0) {
                    if (comparison.getProducts().get(0).getEan()==null) {
                        comparison.getProducts().get(0).setEan(sEan);
                    }
                }

                return comparison;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[scan] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public AlertCmd scanAlert(String sScanId)
    {
        // Outside v2 it returns without any request.
        if (!apiGameVersion.equals("v2"))
            return null;

        try {
            String path = "/api/v2/scan/alert";

            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sScanId", sScanId);

            EZResult result = sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST", true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                AlertCmd alert = mapper.readValue(result.getResult(), AlertCmd.class);
                alert.setHttpCode(result.getHttpCode());
                return alert;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[scanAlert] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public Game scanShare(String sScanId, boolean bTwitter, boolean bFacebook)
    {
        if (!apiGameVersion.equals("v2"))
            return null;

        try {
            String path = "/api/v2/scan/share";

            // An Object map lets the booleans reach bodyString as Boolean, so the body holds JSON
            // true and false, while queryString signs them as "true" and "false".
            HashMap<String, Object> payloadJSON = new HashMap<String, Object>();
            payloadJSON.put("sScanId", sScanId);
            payloadJSON.put("bTwitter", bTwitter);
            payloadJSON.put("bFacebook", bFacebook);

            EZResult result = sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST", true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                Game game = mapper.readValue(result.getResult(), Game.class);
                game.setHttpCode(result.getHttpCode());
                return game;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[scanShare] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the HTTP status, or -1 both when the version is not v2 and when no response arrived.
     * The count is written as a JSON number because the map holds Object values.
     */
    public int betTickets(int nTicketsBet)
    {
        if (!apiGameVersion.equals("v2"))
            return -1;

        try {
            String path = "/api/v2/player/betTickets";

            HashMap<String, Object> payloadJSON = new HashMap<String, Object>();
            payloadJSON.put("nTicketsBet", nTicketsBet);

            EZResult result = sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST", true);
            if (result!=null) {
                EZLog.e("INFO","[betTickets] result :"+result.getHttpCode());
                return result.getHttpCode();
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[betTickets] exception:" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    public GiftCards getGiftCardsList()
    {
        try {
            String path = "/api/" + apiGameVersion + "/card/list";
            EZResult result = sharedInstance().setupRequestForPath(path, null, null, "POST", true);
            if (result!=null) {
                // A 204 has no content to parse, so it returns a new GiftCards with an empty list
                // and no HTTP code set. Other statuses are parsed from whatever body came back.
                if (result.getHttpCode() == 204) {
                    GiftCards cards = new GiftCards();
                    cards.setCards(new ArrayList<>());
                    return cards;
                }
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    GiftCards cards = mapper.readValue(result.getResult(), GiftCards.class);
                    cards.setHttpCode(result.getHttpCode());
                    return cards;
                }
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[getGiftCardsList] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the HTTP status, or -1 when no response arrived.
     */
    public int setGiftCardAsUsed(String aGencod, String sStatus)
    {
        try {
            HashMap<String, String> payloadJSON = new HashMap<String, String>();
            payloadJSON.put("sGencod", aGencod);
            payloadJSON.put("sStatus", sStatus);

            String path = "/api/" + apiGameVersion + "/card/setAsUsed";
            EZResult result = EZAuthClient.sharedInstance().setupRequestForPath(path, null, payloadJSON, "POST",true);
            if (result!=null) return result.getHttpCode();

        }
        catch (Exception e) {
            EZLog.e("ERROR", "[setGiftCardAsUsed] exception:" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Always uses the v4 path. A 204 returns null, the same value returned on failure.
     */
    public Draw getNextDrawV4()
    {
        try {
            String path = "/api/v4/draws/next";
            EZResult result = EZAuthClient.sharedInstance().setupRequestForPath(path, null, null, "POST",true);
            if (result!=null) {
                if (result.getHttpCode() == 204) {
                  return null;
                }
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Draw draw = mapper.readValue(result.getResult(), Draw.class);
                    draw.setHttpCode(result.getHttpCode());
                    return draw;
                }
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[getNextDrawV4] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public DrawsCmd getDrawsList()
    {
        try {
            String path = "/api/" + apiGameVersion + "/draws/list";
            EZResult result = EZAuthClient.sharedInstance().setupRequestForPath(path, null, null, "POST",true);
            if (result!=null) {
                // A 204 returns a freshly constructed DrawsCmd that this method fills with
                // nothing.
                if (result.getHttpCode() == 204) {
                    DrawsCmd cmd = new DrawsCmd();
                    return cmd;
                }
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    DrawsCmd drawsCmd = mapper.readValue(result.getResult(), DrawsCmd.class);
                    drawsCmd.setHttpCode(result.getHttpCode());
                    return drawsCmd;
                }
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[getDrawsList] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only under v2 and, like scanKLMC, sends a direct unsigned GET with its own key header.
     * Exceptions are only printed, not logged through EZLog.
     */
    public DrawResult getDrawResult()
    {
        if (!apiGameVersion.equals("v2"))
            return null;

        String path = baseUrl+"/api/v2/stats/winners";

        try {
            URL url = new URL(path);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.addRequestProperty("x-leclerc-qelmc-api-key", "API_KEY_PLACEHOLDER");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(requestTimeout);
            connection.setReadTimeout(requestTimeout);


            int responseCode = connection.getResponseCode();
            if(responseCode==200)
            {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String readLine = "";
                String responseContent = "";

                while((readLine=bufferedReader.readLine())!=null)
                {
                    responseContent = responseContent+readLine;
                }
                bufferedReader.close();

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                DrawResult result = mapper.readValue(responseContent, DrawResult.class);
                return result;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only under v2; it parses any returned result, whatever its status.
     */
    public RankCmd getTop100()
    {
        if (!apiGameVersion.equals("v2"))
            return null;

        try {
            String path = "/api/v2/stats/top100";
            EZResult result = sharedInstance().setupRequestForPath(path, null, null, "POST", true);
            if (result!=null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                RankCmd rank = mapper.readValue(result.getResult(), RankCmd.class);
                rank.setHttpCode(result.getHttpCode());
                return rank;
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[getTop100] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds, signs and sends one request, and returns its status and body. It returns null only
     * when httpMethod is null or an exception occurs, for example when setup has not set
     * serverSync. Every non-200 status, 204 included, comes back as an EZResult carrying the
     * error-stream text, which may be null. A 403 whose body is exactly TIMESTAMP_ERROR triggers
     * one re-sync through setup and one retry.
     */
    private EZResult setupRequestForPath(String path, HashMap<String, ?> queryParameters, HashMap<String, ?> jsonBodyContent, String httpMethod, Boolean bSigned)
    {
        String url=null;
        HttpURLConnection conn = null;

        if (httpMethod ==null) return null;
        try
        {
            // Every caller in this class passes null query parameters, which yields an empty
            // string here.
            String qs = queryString(queryParameters,"?");
            url = baseUrl+path+qs;

            URL aUrl = new URL(url);
            conn = (HttpURLConnection)aUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The connection always uses POST; httpMethod only enters the signed text and the log.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(requestTimeout);
            conn.setReadTimeout(requestTimeout);

            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Content-Type", "application/json" );
            conn.addRequestProperty("x-leclerc-qelmc-app-code", appInternalCode);
            conn.setRequestProperty(aKeyName, aKeyValue);
            conn.setRequestProperty("x-zee_udid", udid);

            // Gives the server-relative timestamp derived in setup, sent both as a header and in
            // the signed text.
            long serverCurrentTimeStamp = System.currentTimeMillis() - timeSyncRef;
            String timestamp = Long.toString(serverCurrentTimeStamp);

            // The signed text is method&url, then the encoded player id and token when present,
            // then udid and timestamp, then the body pairs when signed. Example: POST, player "p
            // 1", no token, udid "u", timestamp 42 and signed body {nTicketsBet=3} give "POST&" +
            // url + "&p%201&u&42&nTicketsBet=3".
            String clearText = httpMethod+"&"+url;
            if (playerId!=null) {
                conn.setRequestProperty("x-zee_playerid",playerId);
                // The id and token are URL-encoded in the signed text but sent raw in the headers.
                clearText += "&" + urlencode(playerId);
            }
            if (authToken!=null) {
                conn.setRequestProperty("x-zee_authtoken",authToken);
                clearText += "&" + urlencode(authToken);
            }
            clearText += "&" + udid;
            clearText += "&" + timestamp;

            if(bSigned){
                conn.setRequestProperty("x-zee_bsign","1");
                // queryString with prefix "&" appends the body as key=value pairs in the map's
                // iteration order, the same order bodyString uses.
                clearText += queryString(jsonBodyContent,"&");
            }
            else {
                conn.setRequestProperty("x-zee_bsign","0");
            }

            // The thrown exception is caught below, so the caller gets null.
            if (serverSync==null) {
                Log.d("DEBUG", "serverSync is null");
                throw new Exception("serverSync not initialized");
            }

            // Inject serverSync
            String value = signClearText(clearText,kSecret+((clearText!=null)?"1":"0")+serverSync);
            conn.setRequestProperty("x-zee_sign",value);
            conn.setRequestProperty("x-zee_timestamp",timestamp);

            // getBytes uses the platform's default charset.
            byte[] bytes = bodyString(jsonBodyContent).getBytes();

            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();

            EZLog.i("INFO","Requesting URL " + url + " with HTTP method " + httpMethod );

            // getResponseCode completes the exchange; a 403 timestamp rejection is handled in the
            // branch below.
            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                String readLine = "";
                String responseContent = "";

                while((readLine=bufferedReader.readLine())!=null)
                {
                    responseContent = responseContent+readLine;
                }

                bufferedReader.close();
                EZLog.i("INFO","[setupRequestForPath:"+responseCode+"] content:"+responseContent);

                return new EZResult(responseCode,responseContent);

            } else {
                // Stays null when the connection offers no error stream, and is passed to EZResult
                // as null.
                String errorContent = null;
                if (conn.getErrorStream()!=null) {
                    errorContent = "";
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getErrorStream(),"UTF-8"));
                    String readLine = "";

                    while((readLine=bufferedReader.readLine())!=null)
                    {
                        errorContent = errorContent + readLine;
                    }
                    bufferedReader.close();
                }

                EZLog.e("ERROR","[setupRequestForPath] bad HTTP code:"+responseCode + ": " + ((errorContent==null) ? "<null>" : errorContent));

                if (responseCode==403)
                {
                    // The body must match TIMESTAMP_ERROR exactly; any other 403 body is returned
                    // without a retry.
                    if (TIMESTAMP_ERROR.equals(errorContent))
                    {
                        // Synchronization issue of timestamps. Try to recover by syncing again
                        if (canRetry)
                        {
                            // canRetry is cleared before the re-sync and the recursive call, so a
                            // second rejection inside the retry is returned instead of recursing
                            // again. The retry goes ahead even when setup fails, and the flag is
                            // restored afterwards.
                            canRetry = false;
                            EZLog.d("DEBUG", "[setupRequestForPath] Try to recover to syncing the timestamps again");
                            setup(udid , this.os, osVersion, appVersion, deviceModel, userAgent, appInternalCode);

                            EZLog.v("VERBOSE", "[setupRequestForPath] Retrying the call to " + path);
                            EZResult retryResult = setupRequestForPath(path, queryParameters, jsonBodyContent, httpMethod, bSigned);
                            canRetry = true;

                            return retryResult;
                        }
                        else
                        {
                            EZLog.v("VERBOSE", "[setupRequestForPath] Not retrying again");
                            // Reset so that the next separate request may retry again.
                            canRetry = true;
                        }
                    }

                }

                return new EZResult(responseCode,errorContent);
            }
        }
        catch (Exception e) {
            EZLog.e("ERROR", "[setupRequestForPath] exception:" + e.toString());
            EZLog.e("ERROR", "[setupRequestForPath] request on " + url +"' failed");
            // The connection is explicitly disconnected only on this exception path.
            if (conn != null) conn.disconnect();
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Builds JSON text by hand from the map. Example: {nTicketsBet=3} gives "{\n   \"nTicketsBet\"
     * : 3\n}". A null map gives an empty string.
     */
    private String bodyString(HashMap<String, ?> aDict)
    {
        if (aDict==null) return "";

        String finalized = "";
        String aPair;
        ObjectMapper mapper = new ObjectMapper();

        Iterator it = aDict.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            aPair ="";
            try {
                if (finalized.length() > 0) finalized += ",\n";
                else finalized = "{\n";

                // Jackson writes the key as a quoted, escaped JSON string.
                String jsonKey = mapper.writeValueAsString((String)pairs.getKey());
                // Strings are quoted and escaped by Jackson; Booleans, numbers and null are
                // appended as their text form.
                if (pairs.getValue() instanceof Boolean) aPair = "   " + jsonKey + " : " + pairs.getValue();
                else if (pairs.getValue() instanceof String) aPair = "   " + jsonKey + " : " + mapper.writeValueAsString((String)pairs.getValue());
                else aPair = "   " + jsonKey + " : " + pairs.getValue();
            }
            catch (Exception e) {
                EZLog.e("ERROR", "[bodyString] exception:" + e.toString());
                e.printStackTrace();
            }
            finalized += aPair;
        }
        finalized += "\n}";
        return finalized;
    }

    /**
     * Joins the pairs as key=value with "&", placing the prefix before the first pair. Example:
     * {sScanId="a b"} with prefix "&" gives "&sScanId=a%20b". A null map gives an empty string.
     */
    private String queryString(HashMap<String, ?> aDict, String prefix)
    {
        if (aDict==null) return "";

        String finalized = "";
        String aPair=null;

        Iterator it = aDict.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            aPair ="";
            try {
                // The prefix goes before the first pair only.
                if (finalized.length() == 0) finalized = prefix;
                else finalized += "&";

                if (pairs.getValue() instanceof Boolean) aPair = urlencode((String)pairs.getKey()) + "=" + urlencode("" + pairs.getValue());
                else if (pairs.getValue() instanceof String) aPair = urlencode((String)pairs.getKey()) + "=" + urlencode((String)pairs.getValue());
                else aPair = urlencode((String)pairs.getKey()) + "=" + urlencode("" + pairs.getValue());
            }
            catch (Exception e) {
                EZLog.e("ERROR", "[queryString] exception:" + e.toString());
                e.printStackTrace();
            }
            finalized += aPair;
        }
        return finalized;
    }


    /**
     * Form-encodes in UTF-8 and then turns "+" into "%20"; a literal plus was already encoded as
     * %2B, so "a b+c" becomes "a%20b%2Bc". If the encoding is rejected, the input is returned
     * unchanged.
     */
    private String urlencode(String in)
    {
        try {
            in = URLEncoder.encode(in, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException uee) {}
        return in;
    }


    /**
     * setupRequestForPath compares a 403 body against this exact text, with its accented
     * character, to decide on a re-sync.
     */
    private static final String TIMESTAMP_ERROR = "{\"error\":\"Timestamp non synchronis\u00e9\"}";
    /**
     * Delegates to Sha1.calculateRFC2104HMAC with the text and key. If that throws, it logs the
     * error and returns null, which is then set as the x-zee_sign header.
     */
    private String signClearText(String clearText, String secret) {
        String result=null;
        try
        {
            return Sha1.calculateRFC2104HMAC(clearText, secret);
        }
        catch (Exception e)
        {
            Log.e("signClearText", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Instance-wide flag that limits the timestamp recovery in setupRequestForPath to one retry
     * per failing request.
     */
    private boolean canRetry = true;


    /**
     * Event posted on the default EventBus after setup syncs with the server. It carries no data
     * and, as a non-static inner class, each instance belongs to the client that made it.
     */
    public class EZAuthClientReady {
    }

}
