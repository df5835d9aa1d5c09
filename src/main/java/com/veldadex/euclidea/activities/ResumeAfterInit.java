/*
 * Keeps one pending level state, a Bundle of String, Boolean and Integer values paired with a
 * random token, both in a static field and as a JSON file in the app's files directory, so the
 * level can be shown again after initialization. set stores a new token and state in memory and on
 * disk, peek returns the memory copy or else reads the file, and acknowledge deletes both only
 * when the caller passes back the matching token. Every public method is synchronized on the
 * class, so a set, peek and acknowledge from different threads never interleave.
 */
package com.veldadex.euclidea.activities;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the level to show again after initialization. */
final class ResumeAfterInit {
  /**
   * Resolved against getFilesDir of the application context; set also uses this name plus ".tmp"
   * as a scratch file.
   */
  @VisibleForTesting static final String FILE_NAME = "resume_after_init.json";

  private static final String TAG = "ResumeAfterInit";

  /** Contains {@code state} and token to {@link #acknowledge}. */
  public static final class Pending {
    final String token;
    final Bundle state;

    public Pending(String token, Bundle state) {
      this.token = token;
      this.state = state;
    }
  }

  /**
   * Filled only by set and emptied by clear; peek does not cache what it reads from disk, so after
   * a fresh launch every peek parses the file again.
   */
  @Nullable private static Pending inMemory;

  private ResumeAfterInit() {}

  /** Returns {@code true} and removes the data if {@code token} matches the stored one. */
  public static synchronized boolean acknowledge(Context c, @Nullable String token) {
    // peek can fall back to the file, so a token kept across a restart can still be acknowledged.
    Pending pending = peek(c);
    // A null or mismatched token returns false and leaves both the memory copy and the file in
    // place.
    if (token == null || pending == null || !token.equals(pending.token)) return false;
    clear(c);
    return true;
  }

  @VisibleForTesting
  public static synchronized void clear(Context c) {
    inMemory = null;
    File file = file(c);
    // A failed delete is only logged; inMemory is already null, so a later peek in this process
    // can read the file again.
    if (file.exists() && !file.delete()) Log.e(TAG, "Cannot remove " + file);
  }

  private static File file(Context c) {
    // Going through the application context gives the same path whatever Context the caller
    // passes.
    return new File(c.getApplicationContext().getFilesDir(), FILE_NAME);
  }

  /** Continue like a fresh app launch: the next {@link #peek} reads from disk like real app. */
  @VisibleForTesting
  public static synchronized void forgetInMemoryForTest() {
    inMemory = null;
  }

  /**
   * Each state entry is a two-element array of a type tag and a value; for example
   * {"level":["s","A1"]} becomes putString("level", "A1"), and entries with an unknown tag are
   * skipped.
   */
  private static Pending fromJson(JSONObject json) throws JSONException {
    JSONObject state = json.getJSONObject("state");
    Bundle bundle = new Bundle();
    JSONArray keys = state.names();
    // names() is null when the state object has no keys, so an empty state yields an empty Bundle.
    for (int i = 0; keys != null && i < keys.length(); i++) {
      String key = keys.getString(i);
      JSONArray taggedValue = state.getJSONArray(key);
      switch (taggedValue.getString(0)) {
        case "s":
          bundle.putString(key, taggedValue.getString(1));
          break;
        case "b":
          bundle.putBoolean(key, taggedValue.getBoolean(1));
          break;
        case "i":
          bundle.putInt(key, taggedValue.getInt(1));
          break;
      }
    }
    return new Pending(json.getString("token"), bundle);
  }

  @Nullable
  public static synchronized Pending peek(Context c) {
    if (inMemory != null) return inMemory;
    File file = file(c);
    // No file means nothing is pending, and null is returned without logging.
    if (!file.isFile()) return null;
    try (FileInputStream in = new FileInputStream(file)) {
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      // Reads the whole file in 8 KB chunks until read returns -1, then decodes it as UTF-8.
      for (int n; (n = in.read(buf)) >= 0; ) all.write(buf, 0, n);
      JSONObject json = new JSONObject(new String(all.toByteArray(), StandardCharsets.UTF_8));
      return fromJson(json);
    } catch (IOException | JSONException e) {
      Log.e(TAG, "Cannot read the level to show again: ", e);
      // An unreadable or malformed file gives null but is not deleted.
      return null;
    }
  }

  public static synchronized void set(Context c, Bundle state) {
    // Each call makes a new token, so a token handed out by an earlier set no longer acknowledges.
    inMemory = new Pending(UUID.randomUUID().toString(), state);
    File file = file(c);
    File tmp = new File(file.getPath() + ".tmp");
    try {
      // Write to a temporary file first, then rename it over the real one.
      try (FileOutputStream out = new FileOutputStream(tmp)) {
        out.write(toJson(inMemory).toString().getBytes(StandardCharsets.UTF_8));
        // Forces the bytes to storage before the rename.
        out.getFD().sync();
      }
      // renameTo reports failure only through its return value; throwing here sends it to the same
      // logging and cleanup as a write error.
      if (!tmp.renameTo(file)) throw new IOException("Cannot rename " + tmp + " to " + file);
    } catch (IOException | JSONException e) {
      Log.e(TAG, "Cannot keep the level to show again: ", e);
      // The memory copy set above stays in place even when the disk write fails.
      tmp.delete();
    }
  }

  /**
   * Values that are not String, Boolean or Integer are dropped without notice, so they will not
   * come back after a restart.
   */
  private static JSONObject toJson(Pending pending) throws JSONException {
    JSONObject state = new JSONObject();
    for (String key : pending.state.keySet()) {
      Object value = pending.state.get(key);
      if (value instanceof String) state.put(key, new JSONArray().put("s").put(value));
      else if (value instanceof Boolean) state.put(key, new JSONArray().put("b").put(value));
      else if (value instanceof Integer) state.put(key, new JSONArray().put("i").put(value));
    }
    // Produces {"token": ..., "state": {key: [tag, value], ...}}, the shape fromJson expects.
    return new JSONObject().put("token", pending.token).put("state", state);
  }
}
