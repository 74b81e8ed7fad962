/*
 * Pattern of layer and content names that is matched level by level against a tree of named
 * elements. "*" matches one name, "**" matches any run of names, and "__container" is skipped
 * without consuming a key. Callers walk down with a depth index: isPartialMatch and
 * propagatesToChildren decide whether to descend, matches decides a full hit, and getNextDepth
 * says how many keys a name consumes. addKey and resolve return copies, so a path shared between
 * branches is never altered.
 */
package lottie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class KeyPath {
    public final List<String> keys;
    public KeyPathElementContent resolvedElement;

    public KeyPath(String... keys) {
        super();
        // Arrays.asList gives a fixed-size list. Growing happens only on copies, whose keys are an
        // ArrayList.
        this.keys = Arrays.asList(keys);
    }

    public KeyPath addKey(String key) {
        // The copy is what gets extended, so the receiver keeps its keys, and sibling branches
        // built from the same prefix do not see each other's additions.
        KeyPath result = new KeyPath(this);
        result.keys.add(key);
        return result;
    }

    /**
     * Returns true only when the name completes the path at this depth. For keys ["a","**"],
     * matches("a", 0) is true because the trailing "**" may match nothing. For ["a","b"],
     * matches("a", 0) is false.
     */
    public boolean matches(String keyName, int depth) {
        if(depth >= this.keys.size()) {
            return false;
        }

        boolean isLastKey = false;
        if(depth == this.keys.size() - 1) {
            isLastKey = true;
        }

        String currentKey = this.keys.get(depth);
        if(!currentKey.equals("**")) {
            boolean matched = false;
            if(currentKey.equals(keyName)) {
                matched = true;
            } else if(currentKey.equals("*")) {
                matched = true;
            }

            if(!matched) {
                return false;
            }

            boolean depthIsLast = false;
            if(isLastKey) {
                depthIsLast = true;
            } else if(depth == this.keys.size() - 2) {
                depthIsLast = this.endsWithGlobstar();
            }

            return depthIsLast;
        } else {
            // With keys ["**","b"], matches("b", 0) sees "b" as the key after the globstar and
            // returns true. matches("x", 0) is not the next key, and keys[1] is not "x", so it
            // returns false.
            boolean isNextKey = false;
            if(!isLastKey && this.keys.get(depth + 1).equals(keyName)) {
                isNextKey = true;
            }

            if(isNextKey) {
                if(depth == this.keys.size() - 2) {
                    return true;
                }

                return depth == this.keys.size() - 3 && this.endsWithGlobstar();
            }

            if(isLastKey) {
                return true;
            }

            if(depth + 1 < this.keys.size() - 1) {
                return false;
            }

            return this.keys.get(depth + 1).equals(keyName);
        }
    }

    /**
     * Returns how far the depth advances for this name. A plain key or wildcard gives 1. A
     * globstar followed by a matching name gives 2, skipping both. Otherwise a globstar gives 0,
     * so it keeps absorbing names.
     */
    public int getNextDepth(String keyName, int depth) {
        // The container layer never consumes a key
        if("__container".equals(keyName)) {
            return 0;
        }

        if(!this.keys.get(depth).equals("**")) {
            return 1;
        }
        if(depth == this.keys.size() - 1) {
        	return 0;
        }
        return this.keys.get(depth + 1).equals(keyName) ? 2 : 0;
    }

    /**
     * True when the name may lie on a matching route at this depth: the exact key, "*" or "**".
     * Beyond the last key it is false.
     */
    public boolean isPartialMatch(String keyName, int depth) {
        if("__container".equals(keyName)) {
            return true;
        }

        if(depth >= this.keys.size()) {
            return false;
        }

        if(!this.keys.get(depth).equals(keyName) && !this.keys.get(depth).equals("**")) {
            return this.keys.get(depth).equals("*");
        }

        return true;
    }

    /**
     * Expects depth within the key list, because a depth past the end reaches get and throws.
     * Descent continues while keys remain after this depth, or while the current key is "**".
     */
    public boolean propagatesToChildren(String keyName, int depth) {
        if("__container".equals(keyName)) {
            return true;
        }

        boolean ok;
        if(depth < this.keys.size() - 1 || this.keys.get(depth).equals("**")) {
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }

    public KeyPath resolve(KeyPathElementContent resolvedElement) {
        // Returns a copy carrying the element, and the receiver stays unresolved.
        KeyPath result = new KeyPath(this);
        result.resolvedElement = resolvedElement;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("KeyPath{keys=");
        builder.append(this.keys);
        builder.append(",resolved=");
        builder.append(this.resolvedElement != null);
        builder.append('}');
        return builder.toString();
    }

    public KeyPath(KeyPath keyPath) {
        super();
        // A fresh ArrayList gives the copy its own growable key list. The resolved element
        // reference is shared.
        this.keys = new ArrayList<String>(keyPath.keys);
        this.resolvedElement = keyPath.resolvedElement;
    }

    public boolean endsWithGlobstar() {
        // An empty key list makes this throw IndexOutOfBoundsException.
        return this.keys.get(this.keys.size() - 1).equals("**");
    }
}
