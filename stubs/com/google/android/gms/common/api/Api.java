// Stand-in for Play services' Api (play-services-base), for this build: an API that a
// GoogleApiClient is built with; the stand-in client needs nothing from it.
package com.google.android.gms.common.api;

public final class Api {
}
