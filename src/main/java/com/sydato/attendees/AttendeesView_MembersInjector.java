package com.sydato.attendees;

import com.sydato.attendees.publicprofile.PublicProfileLauncher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendeesView_MembersInjector implements MembersInjector<AttendeesView> {
  private final Provider<PublicProfileLauncher> publicProfileLauncherProvider;

  public AttendeesView_MembersInjector(
      Provider<PublicProfileLauncher> publicProfileLauncherProvider) {
    this.publicProfileLauncherProvider = publicProfileLauncherProvider;
  }

  public static MembersInjector<AttendeesView> create(
      Provider<PublicProfileLauncher> publicProfileLauncherProvider) {
    return new AttendeesView_MembersInjector(publicProfileLauncherProvider);
  }

  @Override
  public void injectMembers(AttendeesView instance) {
    // Asks the provider on every injection. Whether the same launcher comes back depends on the
    // binding's scope.
    injectPublicProfileLauncher(instance, publicProfileLauncherProvider.get());
  }

  public static void injectPublicProfileLauncher(AttendeesView instance,
      PublicProfileLauncher publicProfileLauncher) {
    instance.publicProfileLauncher = publicProfileLauncher;
  }
}
