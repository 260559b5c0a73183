/*
 * Callback reporting whether a server operation succeeded, with an overload that also carries a
 * caller string to tell calls apart.
 */
package com.dordatix.Model;

public interface ServerOperationDoneCallback {
    void ServerOperationDone(boolean isSuccess);
    void ServerOperationDone(boolean isSuccess, String caller);
}
