/*
 * Holds a context and a services object whose types depend on which constructor built the
 * instance. The pairs are an application context with a map of AccountProxy and KeyProxy, a
 * context with AuthState, an EditText with its EmojiEditTextHelper, or an application context with
 * a cache key string. Each method casts these fields to the type it needs, so it works only on an
 * instance from the matching constructor and otherwise throws ClassCastException. getInstance
 * keeps one process-wide instance of the map kind, which ClientHeytapReceiver uses to find the
 * account proxy.
 */
package com.oplus.ndsf.client;

import android.content.Context;
import android.content.res.TypedArray;
import logging.ErrorLogger;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import auth.AuthState;
import binder.transaction.TrustedDescriptors;
import util.ByteArrayUtils;
import emoji.EmojiEditTextHelper;
import emoji.EmojiInputConnection;
import emoji.EmojiKeyListener;
import emoji.EmojiSettings;
import app.filetype.FileType;
import app.debug.AppUtils;
import permission.PermissionSet;
import res.AppCompatStyleables;
import result.AuthResult;
import app.util3.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;

public final class NdsfProxyManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile NdsfProxyManager instance = null;
    public Object context;
    public Object services;

    public NdsfProxyManager() {
    }

    /**
     * Removes every run of characters other than letters, digits and underscore from id. For
     * example, id "a-b/c" gives "effective_anim_cache_abc" followed by the type's temp or normal
     * extension.
     */
    public static String buildCacheFileName(String id, FileType type, boolean isTemp) {
        StringBuilder sb = ErrorLogger.newBuilder("effective_anim_cache_");
        sb.append(id.replaceAll("\\W+", ""));
        sb.append(isTemp ? type.tempExtension() : type.extension);
        return sb.toString();
    }

    /**
     * The context matters only on the first call; later calls return the same instance whatever
     * context they pass, and argument 0 selects the account and key map.
     */
    public static NdsfProxyManager getInstance(Context context2) {
        if (instance == null) {
            synchronized (NdsfProxyManager.class) {
                if (instance == null) {
                    instance = new NdsfProxyManager(context2, 0);
                }
            }
        }
        return instance;
    }

    public void setEmojiEnabled(boolean enabled) {
        EmojiSettings settings = ((EmojiEditTextHelper) this.services).config.settings;
        // Nothing happens when the flag already matches. On a change, a registered init callback
        // is removed while emojiCompat's write lock is held, and enabling then applies the
        // settings again.
        if (settings.enabled != enabled) {
            if (settings.initCallback != null) {
                androidx.emoji2.text.d_2 emojiCompat = androidx.emoji2.text.d_2.a();
                EmojiSettings.InitCallback initCallback = settings.initCallback;
                CommonUtils.checkNotNullWithName(initCallback, "initCallback cannot be null");
                ((ReadWriteLock) emojiCompat.a).writeLock().lock();
                try {
                    emojiCompat.b.remove(initCallback);
                } finally {
                    ((ReadWriteLock) emojiCompat.a).writeLock().unlock();
                }
            }
            settings.enabled = enabled;
            if (enabled) {
                EmojiSettings.apply(settings.context, androidx.emoji2.text.d_2.a().b());
            }
        }
    }

    public boolean isCallerInTingle(String token, String descriptor) {
        // Cached results are keyed by descriptor. A cache miss, or a tingle set that is missing or
        // empty, gives false; otherwise the answer is whether that set lists token.
        AuthResult result = (AuthResult) ((LruCache) ((AuthState) this.services).cache).get(descriptor);
        if (result != null) {
            PermissionSet ps = (PermissionSet) result.permissionSets.get("tingle");
            if (ps != null && ps.descriptors.size() != 0) {
                return ps.descriptors.contains(token);
            }
        }
        return false;
    }

    /**
     * Logs a line such as "Tingle verity FAILED Caller : [token] Descriptor : [descriptor] Method
     * : [name]", with the method name looked up from descriptor and methodCode.
     */
    public void logTingleVerity(boolean isSuccess, String token, String descriptor, int methodCode) {
        StringBuilder sb = ErrorLogger.newBuilder("Tingle verity ");
        sb.append(isSuccess ? "SUCCESS" : "FAILED");
        sb.append(" Caller : [");
        sb.append(token);
        sb.append("] Descriptor : [");
        sb.append(descriptor);
        sb.append("] Method : [");
        sb.append(TrustedDescriptors.getMethodName(descriptor, methodCode));
        sb.append("]");
        AppUtils.logInfo("Tingle", sb.toString());
    }

    /**
     * Number key listeners and listeners already wrapped are returned unchanged, null stays null,
     * and any other listener is wrapped in EmojiKeyListener. Except for number listeners, a
     * missing helper config throws NullPointerException first.
     */
    public KeyListener wrapKeyListener(KeyListener listener) {
        if (!(listener instanceof NumberKeyListener)) {
            Objects.requireNonNull(((EmojiEditTextHelper) this.services).config);
            if (!(listener instanceof EmojiKeyListener)) {
                if (listener == null) {
                    listener = null;
                } else {
                    listener = new EmojiKeyListener(listener);
                }
            }
        }
        return listener;
    }

    public void readEmojiCompatEnabled(AttributeSet attrs, int defStyleAttr) {
        TypedArray attr = ((EditText) this.context).getContext().obtainStyledAttributes(attrs, AppCompatStyleables.AppCompatTextView, defStyleAttr, 0);
        // emojiCompatEnabled counts as true when the style does not set the attribute.
        boolean z = true;
        try {
            int emojiCompatEnabledIndex = AppCompatStyleables.AppCompatTextView_emojiCompatEnabled;
            if (attr.hasValue(emojiCompatEnabledIndex)) {
                z = attr.getBoolean(emojiCompatEnabledIndex, true);
            }
        } finally {
            // Recycled in finally, so the TypedArray is returned even when reading throws, and
            // before setEmojiEnabled runs.
            attr.recycle();
        }
        setEmojiEnabled(z);
    }

    /**
     * Null input gives null, and an EmojiInputConnection is returned as it is, so wrapping twice
     * does not nest.
     */
    public InputConnection wrapInputConnection(InputConnection in, EditorInfo outAttrs) {
        InputConnection inputConnection;
        EmojiEditTextHelper emojiEditTextHelper = (EmojiEditTextHelper) this.services;
        Objects.requireNonNull(emojiEditTextHelper);
        if (in == null) {
            inputConnection = null;
        } else {
            EmojiEditTextHelper.Config config = emojiEditTextHelper.config;
            Objects.requireNonNull(config);
            if (in instanceof EmojiInputConnection) {
                inputConnection = in;
            } else {
                inputConnection = new EmojiInputConnection(config.emojiCompat, in, outAttrs);
            }
        }
        return inputConnection;
    }

    /**
     * Copies the stream in 1024-byte chunks into the cache directory, under the temp name built
     * from the cache key, replacing any file of that name. The input stream is closed even when
     * the output file cannot be opened.
     */
    public File copyStreamToCache(InputStream stream, FileType fileType) throws IOException {
        String cacheFileName = buildCacheFileName((String) this.services, fileType, true);
        File file = new File(((Context) this.context).getCacheDir(), cacheFileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    int n = read;
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            stream.close();
        }
        return file;
    }

    /**
     * Looks for the final, non-temp JSON file first and then the ZIP file; returns null when
     * neither exists.
     */
    public File getCachedFile(String id) {
        File file = new File(((Context) this.context).getCacheDir(), buildCacheFileName(id, FileType.JSON, false));
        if (file.exists()) {
            return file;
        }
        File zipFile = new File(((Context) this.context).getCacheDir(), buildCacheFileName(id, FileType.ZIP, false));
        if (zipFile.exists()) {
            return zipFile;
        }
        return null;
    }

    /**
     * Editor form: context is the EditText and services is its emoji helper, as the emoji methods
     * expect.
     */
    public NdsfProxyManager(EditText editText) {
        this.context = editText;
        this.services = new EmojiEditTextHelper(editText);
    }

    /**
     * Cache form: services holds the key that goes into cache file names.
     */
    public NdsfProxyManager(Context context2, String cacheKey) {
        this.context = context2.getApplicationContext();
        this.services = cacheKey;
    }

    /**
     * Any value except 4 builds the account and key map on the application context. The value 4
     * keeps the given context and creates the AuthState that the tingle check reads.
     */
    public NdsfProxyManager(Context context2, int i) {
        if (i != 4) {
            ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
            this.services = concurrentHashMap;
            ByteArrayUtils.logInfo("NDSFProxyManager IN. context = " + context2);
            Context applicatoinContext = context2.getApplicationContext();
            this.context = applicatoinContext;
            // Creating AccountProxy here also starts the once-per-process observer on account
            // data.
            concurrentHashMap.put("account", new AccountProxy(applicatoinContext));
            concurrentHashMap.put("key", new KeyProxy());
            ByteArrayUtils.logInfo("NDSFProxyManager OUT");
            return;
        }
        this.context = context2;
        this.services = new AuthState(context2);
    }
}
