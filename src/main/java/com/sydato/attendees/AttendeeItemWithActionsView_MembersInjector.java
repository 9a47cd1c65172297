package com.sydato.attendees;

import com.sydato.persistence.managers.CurrentGuideManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger"
)
public final class AttendeeItemWithActionsView_MembersInjector implements MembersInjector<AttendeeItemWithActionsView> {
  private final Provider<CurrentGuideManager> currentGuideManagerProvider;

  public AttendeeItemWithActionsView_MembersInjector(
      Provider<CurrentGuideManager> currentGuideManagerProvider) {
    this.currentGuideManagerProvider = currentGuideManagerProvider;
  }

  public static MembersInjector<AttendeeItemWithActionsView> create(
      Provider<CurrentGuideManager> currentGuideManagerProvider) {
    return new AttendeeItemWithActionsView_MembersInjector(currentGuideManagerProvider);
  }

  @Override
  public void injectMembers(AttendeeItemWithActionsView instance) {
    injectCurrentGuideManager(instance, currentGuideManagerProvider.get());
  }

  @InjectedFieldSignature("com.sydato.attendees.AttendeeItemWithActionsView.currentGuideManager")
  public static void injectCurrentGuideManager(AttendeeItemWithActionsView instance,
      CurrentGuideManager currentGuideManager) {
    instance.currentGuideManager = currentGuideManager;
  }
}
