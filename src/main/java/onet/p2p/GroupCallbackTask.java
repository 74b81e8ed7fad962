/*
 * Runnable that acts on the manager according to kind. Kind 0 resets the manager's state: it drops
 * the remove-group and discovery listeners and clears the pending connect callbacks. Any other
 * kind reports remove-group success.
 */
package onet.p2p;

public final class GroupCallbackTask implements Runnable {
    public final ONetP2pManager owner;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ONetP2pManager oNetP2pManager = this.owner;
                oNetP2pManager.removeGroupListener = null;
                oNetP2pManager.pendingTasks.clear();
                this.owner.discoverListener = null;
                return;
            }

            // P2pGroupManager posts this with kind 1 when a disconnect arrives while status is
            // REMOVE_GROUP. The listener is left in place, and its exceptions are printed and
            // swallowed.
            default:
                if (this.owner.removeGroupListener != null) {
                    try {
                        this.owner.removeGroupListener.onSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    public GroupCallbackTask(ONetP2pManager oNetP2pManager, int i) {
        this.kind = i;
        this.owner = oNetP2pManager;
    }
}
