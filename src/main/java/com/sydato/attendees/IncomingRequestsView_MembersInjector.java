package com.sydato.attendees;

import com.sydato.attendees.publicprofile.PublicProfileLauncher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingRequestsView_MembersInjector implements MembersInjector<IncomingRequestsView> {
  private final Provider<PublicProfileLauncher> publicProfileLauncherProvider;

  public IncomingRequestsView_MembersInjector(
      Provider<PublicProfileLauncher> publicProfileLauncherProvider) {
    this.publicProfileLauncherProvider = publicProfileLauncherProvider;
  }

  public static MembersInjector<IncomingRequestsView> create(
      Provider<PublicProfileLauncher> publicProfileLauncherProvider) {
    return new IncomingRequestsView_MembersInjector(publicProfileLauncherProvider);
  }

  @Override
  public void injectMembers(IncomingRequestsView instance) {
    // Gets the launcher from the provider on each injection. Whether the instance is shared
    // depends on the binding's scope.
    injectPublicProfileLauncher(instance, publicProfileLauncherProvider.get());
  }

  public static void injectPublicProfileLauncher(IncomingRequestsView instance,
      PublicProfileLauncher publicProfileLauncher) {
    instance.publicProfileLauncher = publicProfileLauncher;
  }
}
