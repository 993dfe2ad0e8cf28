/*
 * Application base class that builds the app's singleton Dagger component on demand through
 * ApplicationComponentManager and injects AppClass's fields from it. The component gets an
 * ApplicationContextModule wrapping this application, so bindings that need the application
 * context receive it.
 */
package ru.c17.tools_idmdm;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * This is generated code. Please do not modify.
 */
public abstract class Hilt_AppClass extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier runs when the component is first requested, not when this field is initialized.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAppClass_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AppClass.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Injects the application's fields before the subclass's onCreate body reads them.
   */
  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes any later call, for example from a subclass, skip injecting a second time.
    if (!injected) {
      injected = true;
      ((AppClass_GeneratedInjector) generatedComponent()).injectAppClass(UnsafeCasts.<AppClass>unsafeCast(this));
    }
  }
}
