/*
 * Receives the outcome of a web service call: either completion or the MLWsException that ended
 * it.
 */
package com.pelsanex.appwheel.webservices;

import com.pelsanex.appwheel.webservices.exceptions.MLWsException;

public interface MLWsCallback {
    void handleWSCallCompleted(MLWebservice wserv);

    void handleWSException(MLWebservice wserv, MLWsException wsex);
}
