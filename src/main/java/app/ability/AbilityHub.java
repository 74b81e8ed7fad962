/*
 * Process-wide holder whose static instance creates one LocalAbilityManager, one
 * RemoteAbilityManager built with 0 and one CommonUtils; initialized starts false and is left for
 * callers to set.
 */
package app.ability;

import app.util3.CommonUtils;

/**
 * Holds the shared ability managers.
 */
public final class AbilityHub
{
    public final LocalAbilityManager abilityManager;

    public final RemoteAbilityManager abilityMaskState;

    public final CommonUtils serviceStore;

    public boolean initialized = false;

    public static final AbilityHub instance = new AbilityHub();

    public AbilityHub()
    {
        abilityManager = new LocalAbilityManager();
        abilityMaskState = new RemoteAbilityManager(0);
        serviceStore = new CommonUtils();
    }
}
