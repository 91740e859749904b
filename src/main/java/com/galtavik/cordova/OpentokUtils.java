/*
 * Static helpers for the OpenTok plugin. It looks up Android resource ids by name, and it reads
 * metadata packed into a stream's name as "key=value&key=value" pairs. It also builds JSONObject
 * snapshots of streams and connections and generates the local stream name. generateStreamName
 * writes the same format getValueForParam parses, so a stream named by it reads back userType
 * "patient" and videoType "camera".
 */
package com.galtavik.cordova;

import android.content.Context;

import com.opentok.android.Connection;
import com.opentok.android.Stream;
import com.evnomex.videoconsulta.utils.video.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class OpentokUtils {
    public static final String TAG = "OpentokUtils";
    public static final String VIDEO_TYPE_CAMERA = "camera";
    public static final String VIDEO_TYPE_SCREEN_SHARE = "screenShare";
    public static final String USER_TYPE_INVITED_VALUE = "invited";
    public static final String USER_TYPE_PATIENT_VALUE = "patient";
    public static final String USER_TYPE_PROFESSIONAL_VALUE = "professional";
    public static final String INVITED_SUBSCRIBER_KEY = "invited";
    public static final int MAX_SUBSCRIBERS = 1;
    public static final int MAX_INVITED_USERS = 1;
    private static final String USER_TYPE_PARAM_NAME = "userType";
    private static final String VIDEO_TYPE_PARAM_NAME = "videoType";

    /**
     * Returns -1 for a null context; Resources.getIdentifier itself returns 0 when no resource
     * matches, so callers can see either value on failure.
     */
    public static int getResourceId(Context context, String resourceName) {
        if (context == null) {
            return -1;
        }
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }

    public static int getResourceLayout(Context context, String resourceName) {
        if (context == null) {
            return -1;
        }
        return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
    }

    /**
     * True for POOR, BAD and AVERAGE; every other level, UNKNOWN included, returns false.
     */
    public static boolean mustShowQualityBanner(Constants.QUALITY q) {
        return q == Constants.QUALITY.POOR || q == Constants.QUALITY.BAD || q == Constants.QUALITY.AVERAGE;
    }

    public static String getStreamUserType(Stream stream) {
        return getValueForParam(stream, USER_TYPE_PARAM_NAME);
    }

    public static String getStreamVideoType(Stream stream) {
        return getValueForParam(stream, VIDEO_TYPE_PARAM_NAME);
    }

    /**
     * Splits on "&" then "=" and returns the first pair whose trimmed key matches
     * case-insensitively; the value itself is not trimmed. Pairs without exactly one usable "="
     * are skipped, e.g. "a=b=c" or "a=". For "userType=patient&videoType=screenShare", videoType
     * yields "screenShare". An unmatched key returns null.
     */
    private static String getValueForParam(Stream stream, String paramName) {
        String streamName = stream.getName();
        if (streamName == null || streamName.isEmpty()) {
            // A null or empty name counts as a professional's stream; other parameters are absent.
            return USER_TYPE_PARAM_NAME.equals(paramName) ? USER_TYPE_PROFESSIONAL_VALUE : null;
        }
        String value = null;
        String[] pairs = streamName.split("&");
        for (String kvp : pairs) {
            String[] item = kvp.split("=");
            if (item.length == 2 && paramName.trim().equalsIgnoreCase(item[0].trim())) {
                value = item[1]; // we found the value we are looking for :)
                break;
            }
        }
        return value;
    }

    /*
     * {
     * 'connectionId': 'xyz',
     * 'connection': {
     * 'connectionId': 'xyz',
     * 'creationTime': 111,
     * 'data': 'abc'
     * },
     * 'creationTime:......'
     * }
     */
    public static JSONObject createDataFromStream(Stream stream) {
        JSONObject streamInfo = new JSONObject();
        // Any exception, including a NullPointerException from a null stream, stops filling and
        // returns the object built so far.
        try {
            Connection c = stream.getConnection();
            // Connection fields appear only when the stream has a connection.
            if (c != null) {
                streamInfo.put("connectionId", c.getConnectionId());
                streamInfo.put("connection", createDataFromConnection(c));
            }
            streamInfo.put("creationTime", stream.getCreationTime());
            // fps is always written as -999; no frame rate is read from the stream.
            streamInfo.put("fps", -999);
            streamInfo.put("hasAudio", stream.hasAudio());
            streamInfo.put("hasVideo", stream.hasVideo());
            JSONObject videoDimensions = new JSONObject();
            try {
                videoDimensions.put("width", stream.getVideoWidth());
                videoDimensions.put("height", stream.getVideoHeight());
            } catch (JSONException e) {
                // DO NOTHING
            }
            streamInfo.put("videoDimensions", videoDimensions);
            String videoType = getStreamVideoType(stream);
            // A missing videoType defaults to camera and a missing userType to professional, so
            // both keys are always present when this point is reached.
            if (videoType == null) {
                videoType = VIDEO_TYPE_CAMERA;
            }
            streamInfo.put("videoType", videoType);
            String userType = getStreamUserType(stream);
            if (userType == null) {
                userType = USER_TYPE_PROFESSIONAL_VALUE;
            }
            streamInfo.put("userType", userType);
            streamInfo.put("name", stream.getName());
            streamInfo.put("streamId", stream.getStreamId());
        } catch (Exception ex) {
            // do nothing
        }
        return streamInfo;
    }

    /*
     * {
     * 'connectionId': 'xyz',
     * 'creationTime': 111,
     * 'data': 'abc'
     * }
     */
    public static JSONObject createDataFromConnection(Connection connection) {
        // Expects a non-null connection; only JSONException is caught, and on it the partially
        // filled object is returned.
        JSONObject connectionInfo = new JSONObject();
        try {
            connectionInfo.put("connectionId", connection.getConnectionId());
            connectionInfo.put("creationTime", connection.getCreationTime());
            connectionInfo.put("data", connection.getData());
        } catch (JSONException ex) {
            // do nothing
        }
        return connectionInfo;
    }

    public static String generateStreamName() {
        // Produces "userType=patient&videoType=camera".
        StringBuilder sb = new StringBuilder();
        sb.append(USER_TYPE_PARAM_NAME);
        sb.append("=");
        sb.append(USER_TYPE_PATIENT_VALUE);

        sb.append("&");

        sb.append(VIDEO_TYPE_PARAM_NAME);
        sb.append("=");
        sb.append(VIDEO_TYPE_CAMERA);
        return sb.toString();
    }
}
