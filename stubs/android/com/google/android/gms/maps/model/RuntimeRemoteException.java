// Stand-in for the Maps SDK's com.google.android.gms.maps.model.RuntimeRemoteException (Google Play services
// can't run here): a RemoteException rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
