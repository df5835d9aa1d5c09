/*
 * Singleton that stores finished-level Solution records and per-user Attempt records in Realm, and
 * uploads solutions to a server. getOrCreateInstance must run before getInstance, which returns
 * null until then. Writes go through DatabaseManager.executeTransaction. uploadAllSolutions turns
 * each stored Solution into a JSON body and posts it asynchronously; only a success response leads
 * to deleteSolutionById with that solution's uuid. Attempt lookups start from the current user's
 * attempts list and compare each stored encoding with the game view's current one.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.veldadex.coregeom.GameView;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.models.Attempt;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Solution;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import io.realm.Sort;
import io.realm.ad;
import io.realm.bn;
import io.realm.bz;
import io.realm.cb;

import org.json.JSONObject;

public class SolutionManager {

    private Resources resources;
    private AsyncHttpClient client;

    private static SolutionManager instance;

    /**
     * Only the Resources are kept from the context, and they are used to read the upload URL.
     */
    private SolutionManager(Context context) {
        client = new AsyncHttpClient();
        resources = context.getResources();
    }

    public static SolutionManager getInstance() {
        return instance;
    }

    /**
     * The first call fixes the context that is used. Later calls return the existing instance and
     * ignore their argument.
     */
    public static SolutionManager getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new SolutionManager(context);
        }
        return instance;
    }

    private void sendSolution(StringEntity entityJson, final String solutionId) {
        // The JSON content type is set on the entity and is also passed to post.
        entityJson.setContentType(new BasicHeader("Content-Type", "application/json"));

        String url = resources.getString(R.string.send_solutions_url);
        client.post(null, url, entityJson, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("SOLUTION", "RETRY");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // This is the only callback that touches local storage. Retries are just logged,
                // and onStart and onFailure do nothing, so deleteSolutionById runs only after a
                // success response.
                deleteSolutionById(solutionId);

                Log.d("SOLUTION", "SUCCESS " + solutionId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

            }
        });
    }

    /**
     * solutionId is the uuid that uploadAllSolutions passed along. It is used as the value for the
     * query's "id" field inside a write transaction.
     */
    private void deleteSolutionById(final String solutionId) {
        DatabaseManager.executeTransaction(new Runnable() {
            @Override
            public void run() {
                bz results = DatabaseManager.getInstance().getRealm()
                        .b(Solution.class);
                results.a("id", solutionId);
                results.g().j();
            }
        });
    }

    final bn getUserRealm() {
        // A current user must exist in UserManager, because queryByLevel and saveAttempt both
        // start from this list.
        return UserManager.getInstance().getCurrentUser().getAttempts();
    }

    private cb queryByLevel(String levelId) {
        return getUserRealm().k().a("levelId", levelId).g();
    }

    private cb findAllSolutions() {
        return DatabaseManager.getInstance().getRealm().b(Solution.class).g();
    }

    public cb getAttemptsForLevel(String levelId) {
        cb attemptsList = queryByLevel(levelId);
        ((ad) attemptsList).a("id", Sort.DESCENDING);
        return attemptsList;
    }

    public void saveSolution(final Context context, final GameView gameView, final LevelResult levelResult) {
        final Solution solution = new Solution(context, gameView, levelResult);
        DatabaseManager.executeTransaction(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().getRealm().b(solution);
            }
        });
    }

    public void saveAttempt(final Attempt attempt) {
        DatabaseManager.executeTransaction(new Runnable() {
            @Override
            public void run() {
                getUserRealm().a(0, attempt);
            }
        });
    }

    public boolean hasMatchingAttempt(GameView gameView, String levelId) {
        for (Attempt attempt : (Iterable<Attempt>) queryByLevel(levelId)) {
            // Encodes the game view's construction with argument 1L and compares it with each
            // stored attempt's encoding, returning true at the first match.
            if (gameView.isSameSolution(gameView.encodeSolution(1L), attempt.getEncodedSolution())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the same comparison as hasMatchingAttempt, but returns the first matching attempt. It
     * returns null when none match or when the level has no attempts.
     */
    public Attempt findMatchingAttempt(GameView gameView, String levelId) {
        for (Attempt attempt : (Iterable<Attempt>) queryByLevel(levelId)) {
            if (gameView.isSameSolution(gameView.encodeSolution(1L), attempt.getEncodedSolution())) {
                return attempt;
            }
        }
        return null;
    }

    public void uploadAllSolutions() {
        cb solutionResults = findAllSolutions();

        for (Solution solution : (Iterable<Solution>) solutionResults) {
            try {
                JSONObject jsonObject = new JSONObject();
                // "app" is a fixed value; every other field comes from the stored Solution.
                jsonObject.accumulate("app", "Geom");
                jsonObject.accumulate("app_version", solution.getAppVersion());
                jsonObject.accumulate("level_id", solution.getLevelId());
                jsonObject.accumulate("date", solution.getFormattedDate());
                jsonObject.accumulate("lang", solution.getLanguage2());
                jsonObject.accumulate("gmt", solution.getGmtOffset());
                jsonObject.accumulate("e_moves", solution.getEMovesCount());
                jsonObject.accumulate("l_moves", solution.getLMovesCount());
                jsonObject.accumulate("v_count", solution.getVariantsCount());
                jsonObject.accumulate("stars", solution.getStarsCount());

                jsonObject.accumulate("app_family", solution.getAppFamily());
                jsonObject.accumulate("os_version", solution.getOsVersion());
                jsonObject.accumulate("device", solution.getDeviceModel());
                jsonObject.accumulate("orientation", solution.getOrientation());

                String entity = jsonObject.toString();
                sendSolution(new StringEntity(entity), solution.getUuid());
            } catch (Exception e) {
                Log.w("Exception", String.valueOf(e));
            }
        }
    }

    public void deleteAttempt(final Attempt attempt) {
        DatabaseManager.executeTransaction(new Runnable() {
            @Override
            public void run() {
                attempt.D();
            }
        });
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and therefore false, and an active network that is not
        // connected also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
