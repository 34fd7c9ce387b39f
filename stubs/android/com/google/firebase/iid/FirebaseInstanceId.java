/*
 * Gives a token at once and never null, where Firebase's getToken can return null until one is
 * generated.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID's FCM token, which needs Google's servers: the token is a
 * random UUID, made on first use and kept until deleteInstanceId.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
