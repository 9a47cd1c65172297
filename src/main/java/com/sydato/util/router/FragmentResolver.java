/*
 * Maps the module part of a guide address, as GuideUriParser extracts it, to a new fragment for
 * that module and fills in its arguments. canResolve and resolve consult the same static table, so
 * a caller can test an address first and then build the fragment. The table is filled once when
 * the class loads and is not changed afterwards. The returned fragment carries the guide's
 * parameters, the menu name, the address and each query value as text.
 */
package com.sydato.util.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.feed.FeedFragment;
import com.sydato.android.schedule.fragment.ScheduleContainerFragment;
import com.sydato.attendees.AttendeesFragment;
import com.sydato.module_common.GuideParams;
import com.sydato.survey.SurveyFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Finds the fragment that shows a guide module inside the guide's screen, by the module of its
 * address (gb://guide/{guideId}/{module}). The fragment's arguments carry the guide
 * ({@link GuideParams}), the menu item's name ({@link #NAME_KEY}), the address ({@link #URL_KEY}) and
 * the address's query values.
 */
public class FragmentResolver {

    public static final String NAME_KEY = "name";
    public static final String URL_KEY = "url";

    /** Each module shown as a fragment, by module name. */
    private static final Map<String, Callable<Fragment>> MODULES = new HashMap<>();

    static {
        MODULES.put("attendees", AttendeesFragment::new);
        MODULES.put("feed", FeedFragment::new);
        MODULES.put("schedule", ScheduleContainerFragment::new);
        MODULES.put("survey", SurveyFragment::new);
    }

    /**
     * True exactly when resolve would return a fragment rather than null for the same address.
     */
    public static boolean canResolve(String url, Context context) {
        return MODULES.containsKey(GuideUriParser.module(url));
    }

    /** The module's fragment, or null when no fragment shows that module. */
    public static Fragment resolve(String url, Context context, int guideId, String name) {
        Callable<Fragment> module = MODULES.get(GuideUriParser.module(url));
        if (module == null) {
            return null;
        }
        Fragment fragment;
        try {
            // Every call builds a new fragment. A constructor failure surfaces as an unchecked
            // IllegalStateException that wraps the cause.
            fragment = module.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Arguments that the fragment's constructor already set are kept and added to. On a key
        // clash the values put below win, because they are put last.
        Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putAll(new GuideParams(guideId).toBundle());
        arguments.putString(NAME_KEY, name);
        arguments.putString(URL_KEY, url);
        // The address's query values, as text (e.g. a survey's "id", "content_type" and "object_id").
        Uri uri = Uri.parse(url);
        // Query values overwrite any argument with the same key, including the name and url keys.
        // For example, an address ending in ?name=x replaces the menu name with x.
        for (String key : uri.getQueryParameterNames()) {
            arguments.putString(key, uri.getQueryParameter(key));
        }
        fragment.setArguments(arguments);
        return fragment;
    }
}
