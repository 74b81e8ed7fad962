package app.util3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * What createCoroutineUnintercepted builds for a suspend function that is not a compiled coroutine when the
 * completion runs in a context other than the empty one: the first resume calls the function, the second hands its result on.
 */
final class FunctionContinuation extends ContinuationImpl {
    private final Function1 block;
    private final Function2 receiverBlock;
    private final Object receiver;
    private int label;

    FunctionContinuation(Continuation completion, CoroutineContext context, Function1 block) {
        super(completion, context);
        this.block = block;
        this.receiverBlock = null;
        this.receiver = null;
    }

    FunctionContinuation(Continuation completion, CoroutineContext context, Function2 block, Object receiver) {
        super(completion, context);
        this.block = null;
        this.receiverBlock = block;
        this.receiver = receiver;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        return step(label++, result, block, receiverBlock, receiver, this);
    }

    /**
     * One resume of this or a RestrictedFunctionContinuation: step 0 calls the function (on its receiver, if
     * it has one) with the continuation, step 1 hands the result on, any later step throws.
     */
    static Object step(int step, Object result, Function1 block, Function2 receiverBlock, Object receiver,
            Continuation continuation) {
        switch (step) {
            case 0:
                CommonUtils.throwOnFailure(result);
                return receiverBlock != null ? receiverBlock.invoke(receiver, continuation) : block.invoke(continuation);
            case 1:
                CommonUtils.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("This coroutine had already completed");
        }
    }
}
