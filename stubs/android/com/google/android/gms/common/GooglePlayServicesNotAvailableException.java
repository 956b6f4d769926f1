// Stand-in for Play services' GooglePlayServicesNotAvailableException, which no registry here
// serves. Unchecked here (the real one is checked) so callers compile with or without a catch;
// nothing in the stand-ins throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends RuntimeException {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) { this.errorCode = errorCode; }
}
