package permission;

/**
 * Prinodor's permission checker. Its rule is applied where binders are handed out
 * (PrinodorProvider.call): the caller must hold com.oplus.permission.safe.SECURITY.
 */
public final class PermissionChecker {
}
