package com.lannofen.clinicaltreatmentpro.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app server's database: named records (one JSON object, e.g. "appdetails") and
 * tables (a JSON array of rows, e.g. "users", "devices", "subscriptions", "countries"), kept in
 * memory and, when ApiSettings.storeFile() names a file, loaded from and saved to it as JSON.
 */
public class ApiStore {
    private final File file;
    private JSONObject data = new JSONObject();

    public ApiStore(String fileName) {
        file = fileName == null ? null : new File(fileName);
        try {
            if (file != null && file.isFile()) {
                data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the store " + file, e);
        }
    }

    /** Empties the store. */
    public synchronized void reset() {
        data = new JSONObject();
        save();
    }

    /** Puts each top-level key of the JSON text into the store, replacing what was there. */
    public synchronized void seed(String json) throws JSONException {
        JSONObject in = new JSONObject(json);
        for (java.util.Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, in.get(key));
        }
        save();
    }

    /** The record of that name, created empty if absent. */
    public synchronized JSONObject record(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONObject());
        return data.getJSONObject(name);
    }

    /** The table of that name, created empty if absent. */
    public synchronized JSONArray table(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    /** Writes the store to its file, if it has one; handlers call it after a change. */
    public synchronized void save() {
        if (file == null) return;
        try {
            Files.write(file.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot write the store " + file, e);
        }
    }
}
