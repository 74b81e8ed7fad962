/*
 * The four declaration visibility levels that Callable.visibility can report.
 */
package app.reflect

enum class Visibility { PUBLIC, PROTECTED, INTERNAL, PRIVATE }
