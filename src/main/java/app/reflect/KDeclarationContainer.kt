package app.reflect

/**
 * An entity that holds declarations: a class, a package or a file. ClassBasedDeclarationContainer
 * builds on it.
 */
interface KDeclarationContainer
