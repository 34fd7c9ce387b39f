/*
 * Holds the waiting requests in a public list.
 */
package x2;

import java.util.ArrayList;

/**
 * The requests waiting for a new token; IssuingBaseActivity replays them newest first.
 */
public final class PendingRequestQueue {
    public ArrayList<PendingRequest> requests;

    public PendingRequestQueue(int capacity) {
        // The capacity only sizes the list at first; it still grows past it.
        requests = new ArrayList<>(capacity);
    }
}
