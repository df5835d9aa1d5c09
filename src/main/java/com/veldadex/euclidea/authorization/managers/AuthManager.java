/*
 * Sends authentication requests (register, password login, login by code or token, account
 * deletion, password reset) to the server as JSON POST bodies and reports each outcome through
 * UniversalDialogCallable success and failure blocks. One process-wide instance is created by
 * initManager and fetched by getManager, which throws if initManager has not run. Each operation
 * builds a string map, turns it into a JSON entity, posts it to a path carrying a lang query
 * parameter, and passes the response to shared helpers. A successful sign-in fills the shared
 * responseFields, which callers read with getResponseFields and reset with clearResponseFields. On
 * an error, the helpers put the status code, error key or message on the failure block before
 * calling it.
 */
package com.veldadex.euclidea.authorization.managers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.managers.datasync.SyncUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.euclidea.utils.UserException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    private static final String TAG = AuthManager.class.getSimpleName();
    private static final String UTF8 = "UTF8";

    /**
     * HTTP 401 Unauthorized; signInFailureMessageId maps only this status to a local credentials
     * error message.
     */
    static final int CREDENTIALS_REJECTED_STATUS = 401;

    /**
     * Created by initManager and never reset anywhere in this class.
     */
    private static AuthManager manager;

    /**
     * asyncClient serves threads that have a Looper; syncClient is a SyncHttpClient, which blocks
     * the calling thread, and getClient picks between the two per request.
     */
    private AsyncHttpClient asyncClient = new AsyncHttpClient();
    private AsyncHttpClient syncClient = new SyncHttpClient();

    /**
     * Throws a RuntimeException instead of creating the instance, so initManager must run before
     * any call here.
     */
    public static AuthManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }

        return manager;
    }

    /**
     * Calling this again keeps the first instance, so the call can be repeated at no cost.
     */
    public static void initManager() {
        if (manager == null) {
            manager = new AuthManager();
        }
    }

    /**
     * Returns 0 to mean that no specific local message applies, and signIn then falls back to the
     * server's error body. For example, 401 gives authEmailOrPasswordError and 500 gives 0.
     */
    public static int signInFailureMessageId(int statusCode) {
        return statusCode == AuthManager.CREDENTIALS_REJECTED_STATUS ?
                R.string.authEmailOrPasswordError : 0;
    }

    /**
     * Null until a sign-in succeeds and again after clearResponseFields; every sign-in variant
     * writes the same field, so the latest response replaces the earlier one.
     */
    private ResponseFields responseFields;

    public void clearResponseFields() {
        this.responseFields = null;
    }

    /**
     * The email is sent under the JSON key "login", not "email".
     */
    public static class SignInFields {
        public String email;
        public String password;
    }

    /**
     * userName is sent under the key "username".
     */
    public static class SignUpFields {
        public String name;
        public String userName;
        public String email;
        public String password;

    }

    /**
     * userId holds the server's "token" value from the sign-in response.
     */
    public static class ResponseFields {
        public String userId;
        public String email;
        public String name;
    }

    /**
     * Returns null if no sign-in has succeeded since creation or since the last
     * clearResponseFields.
     */
    public ResponseFields getResponseFields() {
        return responseFields;
    }

    /////////////////////////////////////
    // Operations
    /////////////////////////////////////

    public void signUp(SignUpFields signUpFields,
                       final UniversalDialogCallable onSuccessBlock,
                       final UniversalDialogCallable onFailureBlock) {

        String url = appendToHostAddress("/api/v1/auth/local/register");

        Map<String, String> params = new HashMap<>();
        params.put("name", signUpFields.name);
        params.put("username", signUpFields.userName);
        params.put("email", signUpFields.email);
        params.put("password", signUpFields.password);

        // If building the JSON body fails, the method returns without calling either block.
        StringEntity entity = createStringEntity(params);
        if (entity == null) {
            return;
        }

        // The null context argument means the request is not tied to a context; the body is posted
        // as application/json.
        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {}

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The response body is ignored; if onSuccessBlock throws, the exception is passed
                // on to onFailureBlock.
                tryToCall(onSuccessBlock, onFailureBlock);
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {

                handleErrorResponse(statusCode, errorResponse, onFailureBlock);
            }
        });
    }

    public void signIn(SignInFields signInFields,
                       final UniversalDialogCallable onSuccessBlock,
                       final UniversalDialogCallable onFailureBlock) {
        String url = appendToHostAddress("/api/v1/auth/local/mobile");

        Map<String, String> params = new HashMap<>();
        // The password login reuses the SignInFields email value as the "login" parameter.
        params.put("login", signInFields.email);
        params.put("password", signInFields.password);

        StringEntity entity = createStringEntity(params);
        if (entity == null) {
            return;
        }

        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // This callback runs directly on the thread that delivers the response, unlike the
                // code and token variants, which re-post to the main thread.
                onSignInSuccess(response, onSuccessBlock, onFailureBlock);
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                // A 401 gets a fixed local message and skips parsing the body; other statuses use
                // the server's error body. For example, 401 sets status 401 and
                // authEmailOrPasswordError, while 400 goes to handleErrorResponse.
                int messageId = signInFailureMessageId(statusCode);

                if (messageId != 0) {
                    onFailureBlock.setStatusCode(statusCode);
                    onFailureBlock.setMessageId(messageId);
                    tryToCall(onFailureBlock);
                } else {
                    handleErrorResponse(statusCode, errorResponse, onFailureBlock);
                }
            }
        });
    }

    public void signInWithCode(String code, String tokenPath,
                               final UniversalDialogCallable onSuccessBlock,
                               final UniversalDialogCallable onFailureBlock) {

        // An empty or null code calls onFailureBlock at once, with no status code, key or message
        // set on it.
        if (TextUtils.isEmpty(code)) {
            tryToCall(onFailureBlock);
            return;
        }

        // The caller supplies the endpoint path, so this one method serves any code-exchange
        // route.
        String url = appendToHostAddress(tokenPath);

        Map<String, String> params = new HashMap<>();
        params.put("code", code);

        StringEntity entity = createStringEntity(params);
        if (entity == null) {
            return;
        }

        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {

                // Posting to the main looper means the parsing and both blocks run on the main
                // thread, whichever thread the HTTP client used to deliver the response.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSignInSuccess(response, onSuccessBlock, onFailureBlock);
                    }
                });
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                handleErrorResponse(statusCode, errorResponse, onFailureBlock);
            }
        });
    }

    /**
     * Works like signInWithCode, but sends the value under the key "tokenString".
     */
    public void signInWithToken(String token, String tokenPath,
                                final UniversalDialogCallable onSuccessBlock,
                                final UniversalDialogCallable onFailureBlock) {

        if (TextUtils.isEmpty(token)) {
            tryToCall(onFailureBlock);
            return;
        }

        String url = appendToHostAddress(tokenPath);

        Map<String, String> params = new HashMap<>();
        params.put("tokenString", token);

        StringEntity entity = createStringEntity(params);
        if (entity == null) {
            return;
        }

        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSignInSuccess(response, onSuccessBlock, onFailureBlock);
                    }
                });
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                handleErrorResponse(statusCode, errorResponse, onFailureBlock);
            }
        });
    }

    public void deleteAccount(String token,
                              final UniversalDialogCallable onSuccessBlock,
                              final UniversalDialogCallable onFailureBlock) {
        // An empty token returns silently, without calling either block.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Unlike the other operations, this one builds its URL with the SyncUtils helpers; the
        // token goes into the URL and is also sent in the body as "tokenString".
        String path = SyncUtils.appendTokenToUrl("/api/v1/auth/local/delete");

        String url = SyncUtils.appendToHostAddress(path);

        // Logs the host address plus path, built without the token that SyncUtils adds to the
        // request URL.
        Log.d(TAG, "deleteAccount " + SyncUtils.appendToHostAddress("/api/v1/auth/local/delete"));

        Map<String, String> params = new HashMap<>();
        params.put("tokenString", token);

        StringEntity entity =  createStringEntity(params);

        if (entity == null) {
            return;
        }

        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                tryToCall(onSuccessBlock, onFailureBlock);
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                handleErrorResponse(statusCode, errorResponse, onFailureBlock);
            }
        });
    }

    /**
     * One block serves both outcomes: success sets a message id, and failure sets the throwable's
     * message text.
     */
    public void resetPasswordForEmail(final UniversalDialogCallable block, String email) throws UserException {
        String url = appendToHostAddress("/api/v1/auth/local/forgot");

        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        StringEntity entity = createStringEntity(params);
        if (entity == null) {
            return;
        }

        getClient().post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {
            // Log prefix used when the block itself throws.
            private static final String NOT_EXECUTE = "Can't execute block: ";

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "onRetry " + retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                block.setMessageId(R.string.authResetPasswordSuccessMessage);
                tryToCall(block, NOT_EXECUTE);
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                // The failure path uses the exception's text rather than the server's error body,
                // and it sets no status code.
                block.setMessage(e.getMessage());
                tryToCall(block, NOT_EXECUTE);
            }
        });
    }

    /////////////////////////////////////
    // Private methods
    /////////////////////////////////////

    // Threads without a Looper cannot receive async callbacks, so they use the blocking client.
    private AsyncHttpClient getClient() {
        return Looper.myLooper() != null ? asyncClient : syncClient;
    }

    /**
     * Decodes the body as UTF-8, parses it, fills responseFields and then calls the success block.
     * A JSON or UserException error reports its message to the failure block instead. Exceptions
     * thrown by the success block are handled inside the two-block tryToCall, so this catch only
     * sees parsing failures.
     */
    private void onSignInSuccess(byte[] response,
                                 UniversalDialogCallable onSuccessBlock,
                                 UniversalDialogCallable onFailureBlock) {
        try {
            String resultString = new String(response, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(resultString);
            handleSignInResponse(jsonObject);
            tryToCall(onSuccessBlock, onFailureBlock);
        } catch (JSONException | UserException e) {
            Log.e(TAG, e.getMessage(), e);
            // A UserException supplies a string resource id, while a JSONException supplies its
            // text.
            processMessageFrom(e, onFailureBlock);
            tryToCall(onFailureBlock);
        }
    }

    /**
     * The new ResponseFields is assigned before any key is read. If "email" is missing, getString
     * throws and leaves responseFields with only userId set.
     */
    private void handleSignInResponse(JSONObject jsonObject) throws JSONException, UserException {

        responseFields = new ResponseFields();
        responseFields.userId = jsonObject.getString("token");
        responseFields.email = jsonObject.getString("email");
        responseFields.name = jsonObject.getString("name");
    }

    /**
     * Sets the status code first. A null body means no response arrived and shows no_connection;
     * otherwise the first entry of the "errors" array supplies the key and message. An empty
     * message is set only when both are absent, so the block always carries some text or key. For
     * example, {"errors":[{"key":"k"}]} sets the key "k" and no message, while an unparsable body
     * sets the message "".
     */
    private void handleErrorResponse(int statusCode,
                                     byte[] errorResponse,
                                     UniversalDialogCallable onFailureBlock) {
        onFailureBlock.setStatusCode(statusCode);

        if (errorResponse == null) {
            onFailureBlock.setMessageId(R.string.no_connection);
        } else {
            JSONObject errorJsonObject = parseFirstError(errorResponse);
            // optString with a null fallback yields null for an absent key, which the checks below
            // rely on.
            String key = errorJsonObject != null ? errorJsonObject.optString("key", null) : null;
            String message = errorJsonObject != null ? errorJsonObject.optString("message", null) : null;

            if (key != null) {
                onFailureBlock.setKey(key);
            }

            if (message != null) {
                onFailureBlock.setMessage(message);
            } else if (key == null) {
                onFailureBlock.setMessage("");
            }
        }

        tryToCall(onFailureBlock);
    }

    /**
     * Copies the error onto the block, as a resource id for a UserException or as raw message text
     * for any other exception.
     */
    private void processMessageFrom(Exception e, UniversalDialogCallable ucb) {
        if (e instanceof UserException) {
            ucb.setMessageId(((UserException) e).getMessageId());
        } else {
            ucb.setMessage(e.getMessage());
        }
    }

    /**
     * Every shown caller passes a failure block, which is why the log prefix names onFailureBlock;
     * exceptions are logged and not rethrown.
     */
    private void tryToCall(UniversalDialogCallable ucb) {
        tryToCall(ucb, "Can't complete onFailureBlock: ");
    }

    /**
     * Swallows any exception from call() after logging it, so a throwing block never reaches the
     * HTTP client's callback thread.
     */
    private void tryToCall(UniversalDialogCallable ucb, String notExecuteString) {
        try {
            ucb.call();
        } catch (Exception e) {
            Log.e(TAG, notExecuteString + e.getMessage(), e);
        }
    }

    /**
     * If onSuccessBlock throws partway through, onFailureBlock is called as well, so both blocks
     * may run for one response. An exception from the failure block is only logged.
     */
    private void tryToCall(UniversalDialogCallable onSuccessBlock,
                           UniversalDialogCallable onFailureBlock) {
        try {
            onSuccessBlock.call();
        } catch (Exception e) {
            throwExceptionToOnFailureBlock(e, onFailureBlock);
        }
    }

    private void throwExceptionToOnFailureBlock(Exception e, UniversalDialogCallable failureBlock) {
        Log.e(TAG, "Can't complete onSuccessBlock: " + e.getMessage(), e);
        processMessageFrom(e, failureBlock);
        tryToCall(failureBlock);
    }

    /**
     * Map keys are unique, so accumulate acts as a plain put here. Returns null on a
     * JSONException, and every caller treats null as a reason to abort without a callback.
     */
    private StringEntity createStringEntity(Map<String, String> params) {
        JSONObject dataJSON = new JSONObject();

        try {
            for (String key : params.keySet()) {
                final String value = params.get(key);
                dataJSON.accumulate(key, value);
            }

            // The JSON key order follows HashMap iteration order, not the order in which the keys
            // were put.
            return new StringEntity(dataJSON.toString(), UTF8);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * The lang parameter is appended with "?" every time, so the given path must not already hold
     * a query string. For example, "/api/v1/auth/local/forgot" with the default locale en-US
     * becomes HOST_ADDRESS followed by "/api/v1/auth/local/forgot?lang=en-US".
     */
    private String appendToHostAddress(String just) {
        String lang = Locale.getDefault().toLanguageTag();
        return ServerConstants.HOST_ADDRESS.concat(just).concat("?lang=").concat(lang);
    }

    /**
     * Expects a body such as {"errors":[{...}]}. A body that is not JSON, a missing "errors" key
     * or an empty array all return null, which handleErrorResponse treats as having no key and no
     * message.
     */
    private JSONObject parseFirstError(byte[] data) {
        try {
            String dataString = new String(data, StandardCharsets.UTF_8);
            JSONObject dataJsonObject = new JSONObject(dataString);
            JSONArray jsonArray = (JSONArray) dataJsonObject.get("errors");

            if (jsonArray.length() > 0) {
                return jsonArray.getJSONObject(0);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
