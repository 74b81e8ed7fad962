/*
 * Reacts to the death of a remote binder by switching on an integer type. Types 0 and 1 launch a
 * cleanup coroutine on the owner's scope for the given participant, and any other type removes a
 * pending permission callback from its helper's collection. Owner and argument are stored untyped,
 * so whoever constructs this must pair each type with the matching classes, or the casts in
 * binderDied fail.
 */
package dbs.create;

import android.os.IBinder;

import com.oplus.onet.callback.IPermissionCallback;

import participant.ParticipantInfo;
import permission.PermissionGrantHelper;
import app.debug.AppUtils;

public final class PermissionDeathRecipient implements IBinder.DeathRecipient {

    public final Object owner;
    public final Object argument;
    public final int type;

    @Override
    public final void binderDied() {
        switch (type) {
            case 0: {
                final SdkSubscriberCreator sdkSubscriberCreator = (SdkSubscriberCreator) owner;
                final ParticipantInfo participantInfo = (ParticipantInfo) argument;
                // Cleanup runs asynchronously in the creator's scope rather than on the thread
                // that delivered the death notice.
                AppUtils.launchCoroutine(sdkSubscriberCreator.getScope(), null, new SdkSubscriberDeathCoroutine(sdkSubscriberCreator, participantInfo), 3);
            }
            break;
            // Type 1: owner is the publisher creator and argument the participant.
            case 1: {
                final PublisherCreator publisherCreator = (PublisherCreator) owner;
                final ParticipantInfo participantInfo = (ParticipantInfo) argument;
                AppUtils.launchCoroutine(publisherCreator.getScope(), null, new PublisherDeathCoroutine(publisherCreator, participantInfo), 3);
            }
            break;
            default: {
                final PermissionGrantHelper permissionGrantHelper = (PermissionGrantHelper) owner;
                final IPermissionCallback grantPermissionCallback = (IPermissionCallback) argument;
                // The dead client's callback is removed from the pending collection, and the
                // remaining size is logged.
                permissionGrantHelper.pendingCallbacks.remove(grantPermissionCallback);
                AppUtils.logError("GrantPermissionUtils", "binder died, remove callback! size:" + permissionGrantHelper.pendingCallbacks.size());
                return;
            }
        }
    }

    public PermissionDeathRecipient(final Object owner, final Object argument, final int type) {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }
}
