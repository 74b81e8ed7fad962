package app.util3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * What createCoroutineUnintercepted builds for a suspend function that is not a compiled coroutine when the
 * completion runs in the empty context: the first resume calls the function, the second hands its result on.
 */
final class RestrictedFunctionContinuation extends RestrictedContinuationImpl {
    private final Function1 block;
    private final Function2 receiverBlock;
    private final Object receiver;
    private int label;

    RestrictedFunctionContinuation(Continuation completion, Function1 block) {
        super(completion);
        this.block = block;
        this.receiverBlock = null;
        this.receiver = null;
    }

    RestrictedFunctionContinuation(Continuation completion, Function2 block, Object receiver) {
        super(completion);
        this.block = null;
        this.receiverBlock = block;
        this.receiver = receiver;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        return FunctionContinuation.step(label++, result, block, receiverBlock, receiver, this);
    }
}
