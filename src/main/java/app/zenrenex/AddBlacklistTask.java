package app.zenrenex;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The coroutine block that saves one device id to the blacklist preferences named name, through
 * addBlacklist in AddBlacklistTask.kt.
 */
public final class AddBlacklistTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String name;
    public final byte[] blacklist;

    public AddBlacklistTask(String name, byte[] blacklist, Continuation<? super Unit> completion) {
        this.name = name;
        this.blacklist = blacklist;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return AddBlacklistTaskKt.addBlacklist(name, blacklist, continuation);
    }
}
