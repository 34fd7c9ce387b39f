/*
 * Plain holder of one request to replay; its public fields are read and written directly.
 */
package x2;

/**
 * A request that got 401 and waits for a new token: its request code, the body it sent and its
 * device and session ids, as IssuingBaseActivity.executePendingRequest replays them.
 */
public final class PendingRequest {
    public int requestCode;
    public String body;
    public String deviceId;
    public String sessionId;
}
