package ru.c17.tools_idmdm;

/**
 * This is generated code. Please do not modify.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Sets the injected fields of the given activity; ActivityC implements this, so activity
   * injection runs in the activity component.
   */
  void injectMainActivity(MainActivity mainActivity);
}
