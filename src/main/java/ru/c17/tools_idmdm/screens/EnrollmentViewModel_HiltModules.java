package ru.c17.tools_idmdm.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * This is generated code. Please do not modify.
 */
public final class EnrollmentViewModel_HiltModules {
  /**
   * This is a holder for nested modules only and is never instantiated.
   */
  private EnrollmentViewModel_HiltModules() {
  }

  /**
   * Puts EnrollmentViewModel into the map HiltViewModelFactory creates view models from.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EnrollmentViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EnrollmentViewModel vm);
  }

  /**
   * Marks EnrollmentViewModel as a Hilt view model, so the activity's factory hands it to Hilt.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnrollmentViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
