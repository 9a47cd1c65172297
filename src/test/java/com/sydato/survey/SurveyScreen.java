/*
 * Test helper that every survey test builds. The constructor starts a BackendServer, points the
 * app at it through AppRunner and loads survey JSON resources into it. open installs a guide whose
 * single menu item links to one survey, starts ContainerActivity on that guide and waits for
 * loading to end. restore rebuilds the activity from its saved state. waitUntil and idle drive
 * Robolectric's main looper, and find, shown, text and card read views of the current activity.
 * The activity and controller stay null until open runs, so open must come before any view is
 * read, and stop must come last.
 */
package com.sydato.survey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** A survey screen as a guide shows it (its menu item opened in the guide's screen), on the backend stand-in; and ways to read and wait for it. */
final class SurveyScreen {

    /**
     * Used both as the guide's id and as the object_id of the survey URL; tests look up
     * submissions under it too.
     */
    static final int GUIDE_ID = 31;

    /**
     * One per screen; tests reach its survey store and its received requests directly.
     */
    final BackendServer backend = new BackendServer();
    /**
     * Null until open or restore. It is package-visible so tests can shadow it and deliver
     * activity results to it.
     */
    ContainerActivity activity;
    /**
     * Kept only so restore can save the current activity's state.
     */
    private ActivityController<ContainerActivity> controller;

    /** Starts the backend with the surveys of these test resources, and downloads a guide that lists them. */
    SurveyScreen(String... surveys) throws IOException {
        backend.start();
        // The backend is started before the app is pointed at it, and surveys are added only after
        // that.
        AppRunner.useBackend(backend);
        for (String survey : surveys) {
            // Each resource's full JSON text is stored; which survey id it answers to comes from
            // that text.
            backend.surveys.putSurvey(resource(survey));
        }
    }

    static String url(int surveyId) {
        return "gb://guide/" + GUIDE_ID + "/survey/?id=" + surveyId + "&content_type=guide&object_id=" + GUIDE_ID;
    }

    /**
     * Downloads a guide whose first menu item is the survey, opens the guide (on its first menu
     * item) and waits until the survey has loaded.
     */
    SurveyScreen open(int surveyId) {
        try {
            // The menu item is the guide's only one, with url(surveyId) as its URL, so each open
            // can point the same guide id at a different survey.
            GuideSet.get().install("{\"id\": " + GUIDE_ID + ", \"productIdentifier\": \"gb-test\", \"name\": \"Test guide\","
                    + " \"version\": 1, \"spaces\": [\"guidebook\"], \"tables\": {\"GUIDE_MENU_ITEM\": [{\"_id\": 1,"
                    + " \"NAME\": \"Feedback\", \"URL\": \"" + url(surveyId) + "\", \"RANK\": 1}]}}");
        } catch (IOException e) {
            // Rethrown unchecked, so open declares no exception.
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through create, start and resume before start() waits for the
        // survey to load.
        return start(Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GUIDE_ID)).setup());
    }

    /** Makes the screen anew from the state it saved, as Android does after ending the app's process. */
    SurveyScreen restore() {
        Bundle saved = new Bundle();
        // The state is saved from the current controller before a second activity is built with
        // the same intent. setup(saved) hands that Bundle to the new activity, and the old
        // activity is not destroyed here.
        controller.saveInstanceState(saved);
        return start(Robolectric.buildActivity(ContainerActivity.class, activity.getIntent()).setup(saved));
    }

    private SurveyScreen start(ActivityController<ContainerActivity> started) {
        controller = started;
        activity = started.get();
        // The overlay may not exist until the survey view is inflated, so it must first be found
        // and then be hidden.
        waitUntil(() -> find(R.id.loadingOverlaySurveyView) != null && !shown(R.id.loadingOverlaySurveyView));
        return this;
    }

    void stop() throws IOException {
        // Only the backend is stopped; the activity is left as it is.
        backend.stop();
    }

    static String resource(String name) {
        InputStream stream = SurveyScreen.class.getResourceAsStream("/survey/" + name);
        // With the "\\A" delimiter, next() returns the whole stream as one token. A missing
        // resource gives a null stream, which the Scanner constructor rejects with
        // NullPointerException, and an empty one makes next() throw.
        try (Scanner scanner = new Scanner(stream, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    /** Runs the main thread's work, moving its clock on, until the condition holds (network calls answer on it). */
    static void waitUntil(BooleanSupplier condition) {
        // The limit is 10 seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each turn runs queued work and moves the looper clock 50 ms ahead, so posted delays
            // elapse too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                // The short real sleep gives the backend's thread time to answer before the next
                // turn.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void idle() {
        // A single 500 ms step of looper time with no condition, enough for work posted by a click
        // or a text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    boolean shown(int id) {
        View view = find(id);
        // False both when the view is missing and when it or an ancestor is hidden.
        return view != null && view.isShown();
    }

    String text(int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is not found.
        return ((TextView) find(id)).getText().toString();
    }

    /** The card of the question with this text, laid out on screen; null when the list doesn't show it. */
    <T extends View> T card(String questionText) {
        RecyclerView list = find(R.id.questionRecyclerView);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into view and idled, so the list lays it out before its
            // holder is looked up; an unlaid position gives a null holder.
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                TextView question = holder.itemView.findViewById(R.id.question);
                // "Ends with" lets text the card shows before the question still match. The first
                // card in list order wins, so a question that ends another's text can match first.
                if (question != null && question.getText().toString().endsWith(questionText)) {
                    @SuppressWarnings("unchecked")
                    T card = (T) holder.itemView;
                    return card;
                }
            }
        }
        // Tests rely on this null to show that a question skipped by branching is no longer
        // listed.
        return null;
    }

    static String text(View parent, int id) {
        // Like text(int), but it searches inside the given view, so it works on a card before or
        // apart from the activity.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
