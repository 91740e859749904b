/*
 * Loads the quality thresholds from the network_qualities.json asset and caches them in a static
 * field. getNetworkQualityValues starts the load on first use. loadJSONFromAsset reads the file,
 * serializeNetworkQuality splits it into its video and audio arrays, and getQualities turns each
 * array of objects into Quality rows. Read and parse failures are only printed. If the file can't
 * be read or a top-level array is missing, the cache stays null, the getter returns null, and a
 * later call tries the load again.
 */
package com.evnomex.videoconsulta.utils.video;

import android.content.Context;

import com.evnomex.videoconsulta.utils.model.NetworkQualityValues;
import com.evnomex.videoconsulta.utils.model.Quality;
import com.evnomex.videoconsulta.utils.model.QualityData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetworkQualitySerialization {

    /**
     * Null until a load gets past both top-level arrays; once set, it is never reset.
     */
    private static NetworkQualityValues networkQualityValues = null;

    protected static NetworkQualityValues getNetworkQualityValues(Context context) {
        if (networkQualityValues == null) {
            loadJSONFromAsset(context);
        }
        return networkQualityValues;
    }

    private static void loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("network_qualities.json");
            // The buffer is sized from available() and filled by a single read(), so the whole
            // asset is expected to be available at once.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, Charset.forName("UTF-8"));
            try {
                serializeNetworkQuality(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void serializeNetworkQuality(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);
        JSONArray jsonVideo = obj.getJSONArray("video");
        JSONArray jsonAudio = obj.getJSONArray("audio");

        // The cache is assigned before the rows are parsed. A failure while reading rows therefore
        // leaves a cached object with empty or partly filled lists, and no later call reloads it.
        networkQualityValues = new NetworkQualityValues();
        // Audio is a flat array of quality objects with no resolution, so it is wrapped in a
        // single QualityData whose setResolution is never called.
        networkQualityValues.setAudio(getAudioQualityData(jsonAudio));
        networkQualityValues.setVideo(getQualityData(jsonVideo));
    }

    /**
     * Each video entry pairs a resolution name with its own qualities array. Entries and rows keep
     * JSON order, which matters because getScore returns the first row that matches.
     */
    private static List<QualityData> getQualityData(JSONArray array) throws JSONException {
        List<QualityData> videoQuality = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            QualityData data = new QualityData();
            // An unknown resolution name makes valueOf throw IllegalArgumentException, which
            // neither this method nor loadJSONFromAsset catches.
            data.setResolution(Constants.RESOLUTION.valueOf(obj.getString("resolution")));
            data.setQualities(getQualities(obj.getJSONArray("qualities")));

            videoQuality.add(data);
        }
        return videoQuality;
    }

    private static List<QualityData> getAudioQualityData(JSONArray array) throws JSONException {
        List<QualityData> audioQuality = new ArrayList<>();

        QualityData data = new QualityData();

        data.setQualities(getQualities(array));
        audioQuality.add(data);

        return audioQuality;

    }

    /**
     * Each object needs kbps and quality as ints and loss as a number; otherwise getInt or
     * getDouble throws JSONException.
     */
    private static List<Quality> getQualities(JSONArray array) throws JSONException {
        List<Quality> qualities = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject objQuality = array.getJSONObject(i);

            Quality quality = new Quality();
            quality.setKbps(objQuality.getInt("kbps"));
            quality.setLoss(objQuality.getDouble("loss"));
            quality.setQuality(objQuality.getInt("quality"));

            qualities.add(quality);

        }
        return qualities;
    }
}
