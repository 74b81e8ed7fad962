package auth;

import android.content.Context;
import android.util.LruCache;

import result.AuthResult;

/** Tingle's authorisation cache: the AuthResult of each checked interface descriptor. */
public final class AuthState {
    private static final int CACHE_SIZE = 64;

    public final Context context;
    public final LruCache<String, AuthResult> cache = new LruCache<>(CACHE_SIZE);

    public AuthState(Context context) {
        this.context = context;
    }
}
