/*
 * Holds one integer resource identifier constant, assigned in a static initializer.
 */
package startup;

public final class StartupResourceIds {
    public static final int androidx_startup;

    private StartupResourceIds() {
        super();
    }

    static
    {
        androidx_startup = 2131689502;
    }
}
