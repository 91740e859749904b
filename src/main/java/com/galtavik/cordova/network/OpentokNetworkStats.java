/*
 * Turns the cumulative counters in OpenTok audio or video stats into rates for one stream. Each
 * call to updateNetworkStats reads the running totals of bytes, packets and lost packets plus a
 * millisecond timestamp. It keeps the totals from the last computed window. Once at least
 * UPDATE_INTERVAL seconds have passed, it derives bandwidth, bitrate and packet-loss ratio from
 * the differences. It then stores the new totals and notifies the optional handler, so the getters
 * return values for the last full window.
 */
package com.galtavik.cordova.network;

import android.util.Log;

import com.opentok.android.PublisherKit;
import com.opentok.android.SubscriberKit;

public class OpentokNetworkStats {
  public final String TAG = "OTNetworkStats";

  public interface NetworkStatsHandler {
    void onNetworkStatsCalculated();
  }

  public enum StreamType {
    AUDIO, VIDEO
  }

  /**
   * Minimum window, in seconds, between two computations; it is compared with timestamps that have
   * already been converted from milliseconds.
   */
  private final int UPDATE_INTERVAL = 5;

  private double mPLRatio = 0.0; // Packet loss ratio.
  private long mBw = 0; // in bit/sec
  private double bitrate = 0;
  private long mPrevPacketsLost = 0;
  private long mPrevPacketsRcvd = 0;
  private double mPrevTimestamp = 0;
  private long mPrevBytes = 0;

  private StreamType streamType;

  private NetworkStatsHandler networkStatsHandler;

  public OpentokNetworkStats(StreamType type) {
    streamType = type;
  }

  public StreamType getType() {
    return streamType;
  }

  public long getBandwith() {
    return mBw;
  }

  public void setNetworkStatsHandler(NetworkStatsHandler handler) {
    networkStatsHandler = handler;
  }

  public double getBitrate() {
    return bitrate;
  }

  public double getPLRatio() {
    return mPLRatio;
  }

  /**
   * Accepts any of the four subscriber or publisher stats types. Any other object leaves every
   * counter and the timestamp at zero, so the call returns at the interval check without changing
   * state.
   */
  public void updateNetworkStats(Object stats) {
    long byteCount = 0;
    long packetCount = 0;
    long packetsLost = 0;
    double timeStamp = 0;
    if (stats instanceof SubscriberKit.SubscriberAudioStats) {
      SubscriberKit.SubscriberAudioStats subscriberAudioStats = (SubscriberKit.SubscriberAudioStats) stats;
      packetsLost = subscriberAudioStats.audioPacketsLost;
      packetCount = subscriberAudioStats.audioPacketsReceived;
      byteCount = subscriberAudioStats.audioBytesReceived;
      timeStamp = subscriberAudioStats.timeStamp;
    } else if (stats instanceof SubscriberKit.SubscriberVideoStats) {
      SubscriberKit.SubscriberVideoStats subscriberVideoStats = (SubscriberKit.SubscriberVideoStats) stats;
      packetsLost = subscriberVideoStats.videoPacketsLost;
      packetCount = subscriberVideoStats.videoPacketsReceived;
      byteCount = subscriberVideoStats.videoBytesReceived;
      timeStamp = subscriberVideoStats.timeStamp;
    } else if (stats instanceof PublisherKit.PublisherAudioStats) {
      PublisherKit.PublisherAudioStats publisherAudioStats = (PublisherKit.PublisherAudioStats) stats;
      packetsLost = publisherAudioStats.audioPacketsLost;
      packetCount = publisherAudioStats.audioPacketsSent;
      byteCount = publisherAudioStats.audioBytesSent;
      timeStamp = publisherAudioStats.timeStamp;
    } else if (stats instanceof PublisherKit.PublisherVideoStats) {
      PublisherKit.PublisherVideoStats publisherVideoStats = (PublisherKit.PublisherVideoStats) stats;
      packetsLost = publisherVideoStats.videoPacketsLost;
      packetCount = publisherVideoStats.videoPacketsSent;
      byteCount = publisherVideoStats.videoBytesSent;
      timeStamp = publisherVideoStats.timeStamp;
    }
    timeStamp = timeStamp / 1e3; // ms to sec
    // A previous timestamp of zero marks "no baseline yet", so the first sample only seeds the
    // window start and byte total.
    if (mPrevTimestamp == 0) {
      mPrevTimestamp = timeStamp;
      mPrevBytes = byteCount;
    }

    // Early samples are ignored until the window reaches 5 seconds. The baseline is not moved, so
    // the next window spans from the last computation.
    if (timeStamp - mPrevTimestamp < UPDATE_INTERVAL) {
      return;
    }
    // The loss ratio is skipped on the first full window because no packet baseline exists yet.
    // Example: previous 990 packets counted and 10 lost, now 1980 and 20: plost = 10, pdiff = 1980
    // - 990 + 10 = 1000, ratio = 0.01.
    if (mPrevPacketsRcvd != 0) {
      long plost = packetsLost - mPrevPacketsLost;
      long pdiff = packetCount - mPrevPacketsRcvd + plost;
      if (pdiff > 0) {
        mPLRatio = ((double) plost / pdiff);
      }
    }
    mPrevPacketsLost = packetsLost;
    mPrevPacketsRcvd = packetCount;
    // The long byte difference times 8 is divided by a double number of seconds, and the result is
    // truncated to whole bits per second. Example: 625000 bytes over 5 s gives 1000000 bps and a
    // bitrate of 1000 kbps.
    mBw = (long) (8 * (byteCount - mPrevBytes) / (timeStamp - mPrevTimestamp));
    bitrate = 8 * (byteCount - mPrevBytes) / ((timeStamp - mPrevTimestamp));
    bitrate = bitrate / 1000;
    mPrevTimestamp = timeStamp;
    mPrevBytes = byteCount;
    // The handler runs only after every field is updated, so it can read the new values through
    // the getters.
    if (networkStatsHandler != null) {
      networkStatsHandler.onNetworkStatsCalculated();
    }
    Log.i(TAG, getType() + " Bandwidth (bps): " + mBw + " Bitrate (kbps): " + bitrate +
        " Video Bytes received: " + byteCount +
        " Video packet lost: " + packetsLost +
        " Video packet received: " + packetCount +
        " Video packet loss ratio: " + mPLRatio);
  }
}
