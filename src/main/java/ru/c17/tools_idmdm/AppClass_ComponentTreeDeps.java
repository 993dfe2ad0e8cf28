/*
 * Declares an empty final class with no fields or methods.
 */
package ru.c17.tools_idmdm;

public final class AppClass_ComponentTreeDeps {
}
