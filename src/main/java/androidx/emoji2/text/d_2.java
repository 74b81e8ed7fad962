package androidx.emoji2.text;

import emoji.EmojiSettings;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The app's copy of emoji2's EmojiCompat singleton state (named d_2 by the shrinker): a is the
 * init lock, b the registered init callbacks, a() the singleton and b() the load state. No emoji
 * data loader came with the copy, so the state stays LOAD_STATE_DEFAULT until loadState is set.
 */
public final class d_2 {
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_DEFAULT = 3;

    private static volatile d_2 instance;

    public final ReadWriteLock a = new ReentrantReadWriteLock();
    public final Set<EmojiSettings.InitCallback> b = new HashSet<>();
    public int loadState = LOAD_STATE_DEFAULT;

    public static d_2 a() {
        if (instance == null) {
            synchronized (d_2.class) {
                if (instance == null) {
                    instance = new d_2();
                }
            }
        }
        return instance;
    }

    public int b() {
        a.readLock().lock();
        try {
            return loadState;
        } finally {
            a.readLock().unlock();
        }
    }
}
