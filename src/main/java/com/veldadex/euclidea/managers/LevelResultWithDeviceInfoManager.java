/*
 * Keeps finished level results on the device and uploads them one at a time to the server's
 * solutions endpoint, deleting each one only after the server accepts it. saveLevelResult records
 * the target host in preferences and stores the result in the database. requestDrain is triggered
 * by a foreground broadcast, a network callback, a delayed main-thread post or an explicit call,
 * and it runs at most one drainLoop at a time on a single background thread. Each pass builds a
 * sorted, capped snapshot and posts the items in order. Preferences, UploadBackoff and
 * QuarantineStore decide which results are skipped, retried later or set aside.
 */
package com.veldadex.euclidea.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.managers.datasync.QuarantineStore;
import com.veldadex.euclidea.managers.datasync.SyncManagerDataPreparer;
import com.veldadex.euclidea.managers.datasync.UploadBackoff;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.LevelResultWithDeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelResultWithDeviceInfoManager {
    private static final String TAG = LevelResultWithDeviceInfoManager.class.getSimpleName();
    private static LevelResultWithDeviceInfoManager manager;
    private SyncHttpClient client = new SyncHttpClient();
    /**
     * One preference file holds, per result id, the host it was saved for and, under id plus
     * FAILURES_SUFFIX, how many uploads have failed.
     */
    private static final String RESULT_HOSTS_PREFERENCES = "LevelResultHosts";
    private static final String FAILURES_SUFFIX = ".failures";
    private static final int PAYLOAD_TOO_LARGE_CODE = 413;

    /**
     * Caps the items sent per pass; when more exist, snapshot sets drainRequested so drainLoop
     * runs another pass, e.g. 600 accepted results go out as 250, 250, then 100.
     */
    static final int PASS_LIMIT = 250;
    UploadBackoff backoff;
    QuarantineStore quarantine;

    private static Context context() {
        return EuclideaApplication.getAppComponent().getContext();
    }

    /**
     * A single thread means passes never overlap, so one result is never posted twice at the same
     * time.
     */
    private final ExecutorService drainExecutor = Executors
            .newSingleThreadExecutor(runnable -> new Thread(runnable,
                    "telemetry-drain"));
    /**
     * draining is true while a drainLoop is queued or running; drainRequested marks that a new
     * pass is wanted, and several requests during one pass collapse into one more pass.
     */
    private final AtomicBoolean draining = new AtomicBoolean();
    private final AtomicBoolean drainRequested = new AtomicBoolean();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LevelResultWithDeviceInfoManager() {
        Context context = context();
        backoff = UploadBackoff.persistent(context, "TelemetryUploadBackoff");
        quarantine = QuarantineStore.inFilesDir(context);
    }

    private static SharedPreferences resultHosts() {
        return context().getSharedPreferences(RESULT_HOSTS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static final class Outcome {
        boolean accepted;
        int statusCode;
        long retryAfterMillis;

        private Outcome() {}
    }

    /**
     * Snapshot entry carrying the request body and the ordering keys; results with fewer recorded
     * failures go first, then older ones. For example, (failures 0, date 500) comes before
     * (failures 1, date 100), and (0, 100) comes before (0, 500).
     */
    public static final class Item implements Comparable<Item> {
        final String id;
        final String levelId;
        final JSONObject json;
        final int failures;
        final long date;

        public Item(String id, String levelId, JSONObject json, int failures, long date) {
            this.id = id;
            this.levelId = levelId;
            this.json = json;
            this.failures = failures;
            this.date = date;
        }

        @Override
        public int compareTo(Item other) {
            if (failures != other.failures) {
                return failures < other.failures ? -1 : 1;
            }
            return Long.compare(date, other.date);
        }
    }

    /**
     * Throws until initManager has run, so initManager must be called once during startup.
     */
    public static LevelResultWithDeviceInfoManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return manager;
    }


    public static void initManager() {
        if (manager == null) {
            manager = new LevelResultWithDeviceInfoManager();

            // Registered only on first creation, so repeated initManager calls add no duplicate
            // triggers.
            manager.registerTriggers();
        }
    }

    /**
     * The context argument is unused; this only asks for a drain.
     */
    public void startSendTask(Context context) {
        requestDrain();
    }

    private void registerTriggers() {
        Context context = context();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context foregroundContext, Intent intent) {
                requestDrain();
            }
        }, new IntentFilter("ApplicationDidComeForeground"));
        // A runtime failure here only loses the network trigger; foreground broadcasts and
        // explicit requests still start drains.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                connectivity.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build(),
                        new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                requestDrain();
                            }
                        });
            }
        } catch (RuntimeException connectivityError) {
            Log.w(TAG, "No connectivity trigger: " + connectivityError);
        }
    }

    public boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Offline requests are dropped rather than queued; the network callback calls this again when
     * a network becomes available. The compareAndSet lets only the caller that flips draining from
     * false to true submit a loop, and the others rely on drainRequested being seen by the running
     * loop.
     */
    public void requestDrain() {
        if (!isConnected(context())) {
            return;
        }
        drainRequested.set(true);
        if (draining.compareAndSet(false, true)) {
            try {
                drainExecutor.execute(this::drainLoop);
            } catch (RejectedExecutionException shutdown) {
                // Clears the flag so a later request can try again instead of finding draining
                // stuck at true.
                draining.set(false);
                Log.e(TAG, "Telemetry drain not started", shutdown);
            }
        }
    }

    /**
     * The same Runnable instance is always used, so removeCallbacks in schedule drops any earlier
     * pending retry and at most one delayed drain waits at a time.
     */
    private final Runnable scheduledDrain = this::requestDrain;

    private void schedule(long delayMillis) {
        mainHandler.removeCallbacks(scheduledDrain);
        mainHandler.postDelayed(scheduledDrain, delayMillis);
    }

    public void cancelScheduledDrain() {
        mainHandler.removeCallbacks(scheduledDrain);
    }

    public boolean hasActiveDrain() {
        return draining.get();
    }

    /**
     * Each iteration consumes one request flag, and a pass that fails is logged without ending the
     * loop. The database is closed after every pass.
     */
    private void drainLoop() {
        try {
            while (drainRequested.compareAndSet(true, false)) {
                try {
                    // Gives the drain thread a Looper before response handlers are created on it;
                    // prepare is skipped on later passes because the thread keeps its Looper.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    drainPass();
                } catch (RuntimeException unexpected) {
                    Log.e(TAG, "Telemetry drain failed", unexpected);
                } finally {
                    DatabaseManager.getManager().closeRealm();
                }
            }
        } finally {
            draining.set(false);
        }
        // Covers a request that set drainRequested after the while test failed but while draining
        // was still true; that caller submitted nothing, so the loop restarts itself.
        if (drainRequested.get() && draining.compareAndSet(false, true)) {
            drainExecutor.execute(this::drainLoop);
        }
    }

    /**
     * When the host is cooling down, the pass only schedules a retry for the remaining wait.
     * Otherwise the items are sent in order. Acceptance deletes the item. A 413 with no
     * Retry-After sets the item aside and moves on. Any other failure increments the item's
     * failure count and ends the pass, so the item sorts later next time and one failing result
     * does not keep blocking the others.
     */
    private void drainPass() {
        String host = ServerConstants.HOST_ADDRESS;
        long cooldown = backoff.remainingWait(host);
        if (cooldown > 0) {
            schedule(cooldown);
            return;
        }
        List<Item> snapshot;
        try {
            DatabaseManager.getManager().openRealm();
            // The snapshot is built while the realm is open and copied into plain Items, so the
            // sending loop below needs no open database.
            snapshot = snapshot(host);
        } finally {
            DatabaseManager.getManager().closeRealm();
        }
        for (Item item : snapshot) {
            // Stops once ServerConstants.HOST_ADDRESS differs from the host this pass was started
            // for.
            if (!host.equals(ServerConstants.HOST_ADDRESS)) {
                break;
            }
            Outcome outcome = send(item, host);
            if (outcome.accepted) {
                deleteLevelResultWithDeviceInfo(item.id);
                backoff.recordSuccess(host);
            } else if (outcome.statusCode == PAYLOAD_TOO_LARGE_CODE
                    && outcome.retryAfterMillis == 0) {
                boolean setAside = quarantine.setAsideUntilRecheck("telemetry", item.id,
                        "the server answered 413 to this result", item.json, "4.64");
                Log.w(TAG, "Level result " + item.id + " of level " + item.levelId
                        + " is too large for the server; kept"
                        + (setAside ? " and set aside for a recheck"
                        : ", not set aside, examined again next pass"));
            } else {
                resultHosts().edit()
                        .putInt(item.id + FAILURES_SUFFIX, item.failures + 1)
                        .commit();
                // recordFailure receives the server's Retry-After wait (0 when none) and its
                // returned delay becomes the next scheduled drain.
                schedule(backoff.recordFailure(host, outcome.retryAfterMillis));
                break;
            }
        }
    }

    /**
     * Includes only results whose stored host equals the current host and that are not
     * quarantined. Results with no host entry, or with a different host, stay stored but are never
     * sent from here.
     */
    private List<Item> snapshot(String host) {
        SharedPreferences hosts = resultHosts();
        Set<String> quarantined = quarantine.keys("telemetry");
        List<Item> items = new ArrayList<>();
        for (LevelResultWithDeviceInfo result : getAllLevelResultsWithDeviceInfo()) {
            String id = result.getId();
            if (!host.equals(hosts.getString(id, null))) {
                continue;
            }
            if (quarantined.contains(id)) {
                continue;
            }
            try {
                DatabaseManager.checkFault("read");
                JSONObject json = new JSONObject();
                json.accumulate("app", "Geom");
                json.accumulate("app_version", result.getAppVersion());
                json.accumulate("level_id", result.getLevelId());
                json.accumulate("date", result.getDateString());
                json.accumulate("lang", result.getLang());
                json.accumulate("gmt", result.getGmt());
                json.accumulate("e_moves", result.getEMoves());
                json.accumulate("l_moves", result.getLMoves());
                json.accumulate("v_count", result.getVCount());
                json.accumulate("stars", result.getStars());
                json.accumulate("app_family", result.getAppFamily());
                json.accumulate("os_version", result.getOsVersion());
                json.accumulate("device", result.getDevice());
                json.accumulate("orientation", result.getOrientation());
                Date recorded = result.getDate();
                items.add(new Item(id, result.getLevelId(), json,
                        hosts.getInt(id + FAILURES_SUFFIX, 0),
                        recorded == null ? Long.MAX_VALUE : recorded.getTime()));
            } catch (JSONException | RuntimeException exportFailure) {
                // Storage failures are rethrown so the whole pass aborts and drainLoop logs it.
                // Only failures specific to this result are quarantined with a best-effort export.
                if (exportFailure instanceof RuntimeException
                        && QuarantineStore.isStorageFailure((RuntimeException) exportFailure)) {
                    throw (RuntimeException) exportFailure;
                }
                boolean setAside = quarantine.quarantine("telemetry", id,
                        "its request cannot be built: " + exportFailure, exportResult(result),
                        "4.64");
                Log.w(TAG, "Level result " + id + " is kept but not sent"
                        + (setAside ? " (set aside)" : ""), exportFailure);
            }
        }
        Collections.sort(items);
        if (items.size() > PASS_LIMIT) {
            drainRequested.set(true);
            items = new ArrayList<>(items.subList(0, PASS_LIMIT));
        }
        return items;
    }

    /**
     * SyncHttpClient runs the request and its callback before post returns, so the Outcome is
     * filled in when it is returned. If neither callback sets a value, Outcome keeps accepted
     * false, statusCode 0 and retryAfterMillis 0.
     */
    private Outcome send(Item item, String host) {
        Outcome outcome = new Outcome();
        StringEntity entity = SyncManagerDataPreparer.jsonEntity(item.json.toString());
        client.post(null, host + "/api/v1/game/solutions/", entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        outcome.accepted = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        outcome.statusCode = statusCode;
                        // Retry-After is parsed against the current time; a zero result is what
                        // lets drainPass treat a 413 as permanent.
                        outcome.retryAfterMillis = UploadBackoff.parseRetryAfter(
                                headerValue(headers, "Retry-After"),
                                System.currentTimeMillis());
                        Log.w(TAG, "Level result " + item.id + " not accepted: status "
                                + statusCode + (e != null ? " " + e : ""));
                    }
                });
        return outcome;
    }

    /**
     * Matches the header name case-insensitively and returns the first match, or null when the
     * array is null or has no such header.
     */
    private static String headerValue(Header[] headers, String wanted) {
        if (headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (wanted.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    private RealmResults<LevelResultWithDeviceInfo> getAllLevelResultsWithDeviceInfo() {
        return DatabaseManager.getManager()
                .openRealm()
                .where(LevelResultWithDeviceInfo.class).findAll();
    }

    /**
     * The database row is deleted inside a transaction first, then the host and failure-count
     * preferences are removed and the quarantine is told the id was delivered.
     */
    private void deleteLevelResultWithDeviceInfo(final String withId) {
        try {
            DatabaseManager.getManager().openRealm();
            DatabaseManager.updateWithinTransaction(new Runnable() {
                @Override
                public void run() {
                    RealmQuery<LevelResultWithDeviceInfo> query =
                            DatabaseManager.getManager()
                                    .openRealm()
                                    .where(LevelResultWithDeviceInfo.class);
                    query.equalTo("id", withId);
                    query.findAll().deleteAllFromRealm();
                }
            });
        } finally {
            DatabaseManager.getManager().closeRealm();
        }
        resultHosts().edit().remove(withId).remove(withId + FAILURES_SUFFIX).commit();
        quarantine.forgetDelivered("telemetry", withId);
    }

    /**
     * Maps null to JSONObject.NULL, because put with a plain null removes the key and the export
     * would lose the field name.
     */
    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Builds a best-effort record for the quarantine: on the first failing getter or put it logs
     * and returns the fields gathered so far, so the caller always gets an object.
     */
    private static JSONObject exportResult(LevelResultWithDeviceInfo result) {
        JSONObject json = new JSONObject();
        try {
            Date recorded = result.getDate();
            json.put("id", orNull(result.getId()));
            json.put("level_id", orNull(result.getLevelId()));
            json.put("app_family", result.getAppFamily());
            json.put("app_version", orNull(result.getAppVersion()));
            json.put("os_version", orNull(result.getOsVersion()));
            json.put("device", orNull(result.getDevice()));
            json.put("orientation", result.getOrientation());
            json.put("lang", orNull(result.getLang()));
            json.put("date_millis", recorded == null ? JSONObject.NULL : recorded.getTime());
            json.put("gmt", orNull(result.getGmt()));
            json.put("l_moves", result.getLMoves());
            json.put("e_moves", result.getEMoves());
            json.put("v_count", result.getVCount());
            json.put("stars", result.getStars());
        } catch (JSONException | RuntimeException exportFailure) {
            Log.e(TAG, "Export of a level result is incomplete", exportFailure);
        }
        return json;
    }

    /**
     * The host is stored before the database write, and snapshot needs that entry to send the
     * result. Saving alone does not start an upload; a later requestDrain does.
     */
    public void saveLevelResult(LevelResult levelResult, final String deviceInfo, final int orientation) {
        final LevelResultWithDeviceInfo levelResultWithDeviceInfo =
                new LevelResultWithDeviceInfo(levelResult, deviceInfo, orientation);
        resultHosts().edit()
                .putString(levelResultWithDeviceInfo.getId(), ServerConstants.HOST_ADDRESS)
                .commit();
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getManager().openRealm().copyToRealmOrUpdate(levelResultWithDeviceInfo);
            }
        });
    }

}
