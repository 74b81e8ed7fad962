/*
 * Wraps a Java class as a declaration container; two references are equal exactly when their
 * wrapped Java classes are equal.
 */
package runtime

class ClassReference(override val jClass: Class<*>) : ClassBasedDeclarationContainer {
    override fun equals(other: Any?): Boolean =
        other is ClassReference &&
                jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        "$jClass (Kotlin reflection is not available)"
}
