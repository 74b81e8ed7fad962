package runtime

import app.reflect.KDeclarationContainer

/**
 * Containers built on a Java class expose that class through jClass.
 */
interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /** The Java class this container is based on. */
    val jClass: Class<*>
}
