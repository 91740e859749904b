// Stand-in for the OpenTok SDK (see README): one participant's connection to a session.
package com.opentok.android;

public class Connection {

    private final String connectionId;
    private final long creationTime;
    private final String data;

    Connection(String connectionId, long creationTime, String data) {
        this.connectionId = connectionId;
        this.creationTime = creationTime;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getData() {
        return data;
    }
}
