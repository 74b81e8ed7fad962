package permission;

import java.util.HashSet;
import java.util.Set;

/** One Tingle permission set: the caller tokens it allows. */
public final class PermissionSet {
    public final Set<String> descriptors = new HashSet<>();
}
