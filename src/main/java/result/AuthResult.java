package result;

import permission.PermissionSet;

import java.util.HashMap;
import java.util.Map;

/** Tingle's authorisation result for one descriptor: its permission sets by name ("tingle"). */
public final class AuthResult {
    public final Map<String, PermissionSet> permissionSets = new HashMap<>();
}
