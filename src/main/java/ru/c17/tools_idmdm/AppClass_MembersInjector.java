/*
 * Fills the sharedPref, apiService and workerFactory fields of an AppClass instance from three
 * providers. Either create overload builds the injector; the one taking javax.inject providers
 * first wraps each in Providers.asDaggerProvider. Each injectMembers call takes one value from
 * each provider, in the order shared preferences, API service, worker factory. It passes each
 * value to a static setter, which can also be called directly with a value already in hand.
 */
package ru.c17.tools_idmdm;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

import ru.c17.tools_idmdm.data.ApiService;
import ru.c17.tools_idmdm.data.SharedPreferenceHelper;

public final class AppClass_MembersInjector implements MembersInjector<AppClass> {
  /**
   * Each provider is asked for a value on every injectMembers call, not once at construction.
   */
  private final Provider<SharedPreferenceHelper> sharedPrefProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public AppClass_MembersInjector(Provider<SharedPreferenceHelper> sharedPrefProvider,
      Provider<ApiService> apiServiceProvider, Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<AppClass> create(
      Provider<SharedPreferenceHelper> sharedPrefProvider, Provider<ApiService> apiServiceProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new AppClass_MembersInjector(sharedPrefProvider, apiServiceProvider, workerFactoryProvider);
  }

  public static MembersInjector<AppClass> create(
      javax.inject.Provider<SharedPreferenceHelper> sharedPrefProvider,
      javax.inject.Provider<ApiService> apiServiceProvider,
      javax.inject.Provider<HiltWorkerFactory> workerFactoryProvider) {
    // Adapts the javax.inject providers to Dagger's Provider type, so both overloads yield the
    // same kind of injector.
    return new AppClass_MembersInjector(Providers.asDaggerProvider(sharedPrefProvider), Providers.asDaggerProvider(apiServiceProvider), Providers.asDaggerProvider(workerFactoryProvider));
  }

  @Override
  public void injectMembers(AppClass instance) {
    injectSharedPref(instance, sharedPrefProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectSharedPref(AppClass instance, SharedPreferenceHelper sharedPref) {
    // The field is written directly, so it must not be private in AppClass for this code in the
    // same package to compile.
    instance.sharedPref = sharedPref;
  }

  public static void injectApiService(AppClass instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectWorkerFactory(AppClass instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
