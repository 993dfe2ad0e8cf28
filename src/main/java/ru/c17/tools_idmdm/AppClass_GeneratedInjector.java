package ru.c17.tools_idmdm;

/**
 * This is generated code. Please do not modify.
 */
public interface AppClass_GeneratedInjector {
  /**
   * Sets the injected fields of the given application instance from the singleton graph.
   */
  void injectAppClass(AppClass appClass);
}
