/*
 * Base class for calls to a JSON web service. Subclasses supply the base URL, the service name,
 * the HTTP method, whether the response is an array, and the response parsing. Request and header
 * parameters are kept in lists with one entry per key, starting with the device id under "udid".
 * call() builds and sends the request on a new thread and retries once on a socket timeout. It
 * reports success or an MLWsException by posting a message to a Handler, which forwards it to the
 * MLWsCallback and clears the running flag; call() does nothing while a call is pending.
 */
package com.pelsanex.appwheel.webservices;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.pelsanex.appwheel.webservices.exceptions.MLWsEncodingException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsMalformedResponseException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsNoInternetConnectionException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsServiceNotDefinedException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsSessionTimedOutException;
import com.pelsanex.appwheel.webservices.exceptions.MLWsTechnicalException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MLWebservice {

    /**
     * Message codes posted from the worker thread to mHandler.
     */
    public static final int WS_MSG_ERROR = 0;
    public static final int WS_MSG_DONE = 1;

    /**
     * When set, a POST sends this JSON as its body instead of the form-encoded request parameters.
     * GET requests never read it.
     */
    protected JSONObject mJsonBody = null;

    protected ArrayList<MLWsParameter> mWsRequestParameters = null;
    protected ArrayList<MLWsParameter> mWsHeaderParameters = null;

    protected MLWsCallback callback;
    /**
     * Set by call() and cleared only when mHandler handles a message. A call that posts no message
     * would leave every later call() ignored.
     */
    protected boolean isAlreadyRunning = false;

    public MLWebservice(MLWsCallback _callback, Context context) {
        super();
        callback = _callback;

        // #########################################################################
        // Charge maintenant tous les paramètres par défaut.
        // #########################################################################

        mWsRequestParameters = new ArrayList<MLWsParameter>();
        mWsHeaderParameters = new ArrayList<MLWsParameter>();

        // the default parameter: device id
        addRequestParameter(new MLWsParameter("udid", getDeviceId(context)));
    }

    public void setJSONBody(JSONObject body) {
        mJsonBody = body;
    }

    /**
     * Keeps keys unique by removing any older entry first. The new entry moves to the end of the
     * list, which changes its place in the query string or form body.
     */
    public void addRequestParameter(String key, String value) {
        removeRequestParameterWithKey(key);
        mWsRequestParameters.add(new MLWsParameter(key, value));
    }

    public void addRequestParameter(MLWsParameter param) {
        removeRequestParameterWithKey(param.getKey());
        mWsRequestParameters.add(param);
    }

    /**
     * Removes at most the first match. When no key matches, remove(null) changes nothing, since a
     * null parameter would already have failed at getKey() in the add methods.
     */
    private void removeRequestParameterWithKey(String key) {
        MLWsParameter mlWsParameterSelected = null;
        for (MLWsParameter mlWsParameter : mWsRequestParameters) {
            if (mlWsParameter.getKey().equals(key)) {
                mlWsParameterSelected = mlWsParameter;
                break;
            }
        }
        mWsRequestParameters.remove(mlWsParameterSelected);
    }

    public void addHeaderParameter(String key, String value) {
        removeHeaderParameterWithKey(key);
        mWsHeaderParameters.add(new MLWsParameter(key, value));
    }

    public void addHeaderParameter(MLWsParameter param) {
        removeHeaderParameterWithKey(param.getKey());
        mWsHeaderParameters.add(param);
    }

    private void removeHeaderParameterWithKey(String key) {
        MLWsParameter mlWsParameterSelected = null;
        for (MLWsParameter mlWsParameter : mWsHeaderParameters) {
            if (mlWsParameter.getKey().equals(key)) {
                mlWsParameterSelected = mlWsParameter;
                break;
            }
        }
        mWsHeaderParameters.remove(mlWsParameterSelected);
    }

    // *******************
    // # Gestion du handler
    // *******************

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WS_MSG_ERROR:
                    if (callback != null)
                        callback.handleWSException(MLWebservice.this,
                                (MLWsException) msg.obj);
                    break;

                case WS_MSG_DONE:
                    if (callback != null)
                        callback.handleWSCallCompleted(MLWebservice.this);
                    break;

                default:
                    break;
            }

            // Cleared after every message, success or error, which lets the next call() start.
            isAlreadyRunning = false;
        }
    };

    // *********
    // # Appel
    // *********

    public void call() {
        // A call made while the previous one is pending is dropped, not queued.
        if (!isAlreadyRunning) {
            isAlreadyRunning = true;
            Thread t = new Thread(() -> {
                MLWsException mlWsException = null;
                Message msg;

                // A null service name is reported as MLWsServiceNotDefinedException. An empty one
                // skips the request and reports success at once.
                if (getServiceName() == null) {
                    mlWsException = new MLWsServiceNotDefinedException();
                    msg = mHandler.obtainMessage(MLWebservice.WS_MSG_ERROR,
                            mlWsException);
                    mHandler.sendMessage(msg);

                } else if (!getServiceName().equals("")) {
                    HttpParams mWsHttpParams = new BasicHttpParams();
                    HttpProtocolParams.setContentCharset(mWsHttpParams, "utf-8");

                    // Créer un client http.
                    // connexion timeout = 10sec, read socket timeout = 10sec
                    HttpConnectionParams.setConnectionTimeout(mWsHttpParams, 10000);
                    HttpConnectionParams.setSoTimeout(mWsHttpParams, 10000);

                    HttpClient client = new DefaultHttpClient(mWsHttpParams);

                    String url = getBaseUrl() + "/" + getServiceName();

                    List<NameValuePair> ParamsList = new ArrayList<NameValuePair>(1);
                    NameValuePair currentWsParam;
                    String queryString = "";

                    Iterator<MLWsParameter> param_iter = mWsRequestParameters.iterator();
                    while (param_iter.hasNext()) {
                        MLWsParameter param = param_iter.next();
                        currentWsParam = param.getBasicNameValuePair();
                        ParamsList.add(currentWsParam);
                        if (queryString != "")
                            queryString += "&";
                        queryString += param.getKey() + "=" + param.getValue();
                    }
                    // GET requests carry the parameters in the URL and POST requests carry them in
                    // the body. Example: udid=abc and os=android add "?udid=abc&os=android".
                    if (!isPostRequest()) {

                        String paramString = null;
                        paramString = URLEncodedUtils.format(ParamsList, "utf-8");
                        if (paramString != null && !paramString.equals(""))
                            url += "?" + paramString;
                    }

                    // A status of 300 or above throws HttpResponseException, which is a
                    // ClientProtocolException, so the catch below reports it as
                    // MLWsNoInternetConnectionException. A missing entity gives an empty body,
                    // which then fails JSON parsing.
                    ResponseHandler<String> responseHandler = response -> {
                        StatusLine status = response.getStatusLine();
                        if (status.getStatusCode() >= 300) {
                            throw new HttpResponseException(status.getStatusCode(),
                                    status.getReasonPhrase());
                        }
                        HttpEntity entity = response.getEntity();
                        return entity == null ? "" : EntityUtils.toString(
                                entity, "UTF-8");
                    };

                    int nTimeout = 0;
                    boolean bExecuted = false;
                    // Each pass rebuilds the request so that a retry after a timeout sends it
                    // again. Every catch except the first timeout sets bExecuted to end the loop,
                    // and the encoding failure returns.
                    while (!bExecuted) {

                        HttpPost httpPost = null;
                        HttpGet httpGet = null;

                        if (isPostRequest()) {
                            // Envoyer la requête HTTP.
                            httpPost = new HttpPost(url);

                            // On ajoute les HeaderParameters
                            // ##########################################
                            param_iter = mWsHeaderParameters.iterator();
                            while (param_iter.hasNext()) {
                                MLWsParameter param = param_iter.next();
                                httpPost.addHeader(param.getKey(), param.getValue());
                            }

                            try {
                                // Without a JSON body, the request parameters, udid included, are
                                // sent form-encoded. With one, they are not sent at all.
                                if (mJsonBody == null)
                                    httpPost.setEntity(new UrlEncodedFormEntity(ParamsList, "UTF-8"));
                                else {
                                    StringEntity entity = new StringEntity(mJsonBody.toString());
                                    entity.setContentType("application/json");
                                    httpPost.setEntity(entity);
                                }
                            } catch (UnsupportedEncodingException e) {
                                mlWsException = new MLWsEncodingException();
                                msg = mHandler.obtainMessage(
                                        MLWebservice.WS_MSG_ERROR,
                                        mlWsException);
                                mHandler.sendMessage(msg);
                                return;
                            }

                        } else {
                            // Créer une requête HttpGet
                            httpGet = new HttpGet(url);

                            // On ajoute les HeaderParameters
                            // ##########################################
                            param_iter = mWsHeaderParameters.iterator();
                            while (param_iter.hasNext()) {
                                MLWsParameter param = param_iter.next();
                                httpGet.addHeader(param.getKey(), param.getValue());
                            }
                        }

                        try {
                            String responseBody = "";
                            if (isPostRequest())
                                responseBody = client.execute(httpPost,
                                        responseHandler);
                            else
                                responseBody = client.execute(httpGet,
                                        responseHandler);

                            // The subclass sees the raw body before parsing, even when parsing
                            // then fails.
                            displayRawResult(responseBody);

                            JSONArray jsonArray = null;
                            JSONObject jobj = null;
                            // isResultArray chooses the parser. A body of the other kind throws
                            // JSONException and is reported as MLWsMalformedResponseException.
                            if (isResultArray())
                                jsonArray = new JSONArray(responseBody);
                            else
                                jobj = new JSONObject(responseBody);

                            if (jobj != null || jsonArray != null) {
                                // parseWSResponse runs on the worker thread. If it throws an
                                // MLWsException, the catch below sends that exception as the error
                                // instead of success.
                                parseWSResponse(jobj, jsonArray);
                                // S'il n'y a pas eu d'exception alors
                                // tout s'est bien passé !
                                msg = mHandler.obtainMessage(
                                        MLWebservice.WS_MSG_DONE, null);
                                mHandler.sendMessage(msg);
                            }
                            bExecuted = true;

                        } catch (SocketTimeoutException e) {
                            nTimeout++;
                            // retry once before reporting the timeout
                            if (nTimeout >= 2) {
                                mlWsException = new MLWsSessionTimedOutException();
                                bExecuted = true;
                                msg = mHandler.obtainMessage(
                                        MLWebservice.WS_MSG_ERROR,
                                        mlWsException);
                                mHandler.sendMessage(msg);
                            }

                        } catch (ClientProtocolException e) {

                            e.printStackTrace();
                            bExecuted = true;
                            mlWsException = new MLWsNoInternetConnectionException();

                            msg = mHandler.obtainMessage(
                                    MLWebservice.WS_MSG_ERROR, mlWsException);
                            mHandler.sendMessage(msg);

                        } catch (IOException e) {
                            e.printStackTrace();
                            bExecuted = true;
                            mlWsException = new MLWsTechnicalException();

                            msg = mHandler.obtainMessage(
                                    MLWebservice.WS_MSG_ERROR, mlWsException);
                            mHandler.sendMessage(msg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            bExecuted = true;
                            mlWsException = new MLWsMalformedResponseException(
                                    e.getMessage());

                            msg = mHandler.obtainMessage(
                                    MLWebservice.WS_MSG_ERROR, mlWsException);
                            mHandler.sendMessage(msg);
                        } catch (MLWsException e) {
                            bExecuted = true;
                            mlWsException = e;

                            msg = mHandler.obtainMessage(
                                    MLWebservice.WS_MSG_ERROR, mlWsException);
                            mHandler.sendMessage(msg);
                        }
                    }

                    // Close conn mgr manually
                    client.getConnectionManager().shutdown();
                } else {

                    // ### call done when the service name is empty
                    msg = mHandler.obtainMessage(MLWebservice.WS_MSG_DONE, null);
                    mHandler.sendMessage(msg);

                }
            });
            t.start();
        }
    }

    /**
     * Builds the id from ANDROID_ID and appends Build.SERIAL only when the serial is the literal
     * string "unknown".
     */
    public static String getDeviceId(Context ctx) {
        String udid = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (Build.SERIAL.equals("unknown")) {
            udid += Build.SERIAL;
        }
        return udid;
    }

    // ############## Abstract functions

    /**
     *
     * Should parse web service result
     *
     * @param jobj
     * @param ja
     * @throws MLWsException
     */
    abstract void parseWSResponse(JSONObject jobj, JSONArray ja)
            throws MLWsException;

    /**
     *
     * Should display the raw result of web service response
     *
     * @param webServiceResult
     */
    abstract protected void displayRawResult(String webServiceResult);

    /**
     * true makes call() parse a JSONArray and pass it as the second argument of parseWSResponse.
     * false parses a JSONObject and passes it as the first.
     */
    abstract protected boolean isResultArray();

    /**
     * null makes call() fail with MLWsServiceNotDefinedException. An empty string completes
     * without a request.
     */
    abstract protected String getServiceName();

    /**
     * true selects POST, with a form or JSON body and no query string. false selects GET, with the
     * parameters in the URL.
     */
    abstract protected boolean isPostRequest();

    /**
     * Joined to the service name with a single slash, so a trailing slash here yields a double
     * slash.
     */
    abstract protected String getBaseUrl();
}
