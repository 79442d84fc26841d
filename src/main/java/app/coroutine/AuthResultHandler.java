package app.coroutine;

import com.google.android.gms.internal.firebase_auth_api.j0_2;

/**
 * Subclasses decide whether they accept a result and build the c5.c_2 array for it.
 */
public abstract class AuthResultHandler {
    public abstract boolean accepts(j0_2 result);
    public abstract c5.c_2[] buildProviders(j0_2 res);
}
