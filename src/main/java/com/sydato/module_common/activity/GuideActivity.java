/*
 * Base for screens that show one guide. onCreate resolves the guide, its id, product identifier
 * and space before it calls the parent's onCreate, so these fields are set before anything that
 * runs inside that call. It also records the guide as the space's last opened one.
 * onSaveInstanceState writes the params back so a recreated screen finds its guide again. Menu
 * calls go to menuObservable, and applyTheme with onContentChanged keeps a chosen theme on the
 * content views.
 */
package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.sydato.module_common.GuideParams;
import com.sydato.module_common.MenuObservable;
import com.sydato.persistence.guide.GuideUtil;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.ThemeManager;

/**
 * A screen of one guide. The guide comes from the intent's {@link GuideParams} extras (or the
 * saved state); a screen opened without them shows the guide open now ({@link GlobalsUtil#GUIDE}).
 */
public class GuideActivity extends ObservableActivity {

    /**
     * Null when no guide is found; guideId and productIdentifier then keep their defaults, 0 and
     * null.
     */
    public Guide guide;
    public long guideId;
    public String productIdentifier;
    public String spaceUid;

    public final MenuObservable menuObservable = new MenuObservable();

    /** The theme applied to the screen, or null while it shows the app's own colours. */
    protected AppTheme currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras take priority over saved state: if the intent names a guide, its guide is
        // shown even when the saved state names another.
        GuideParams params = GuideParams.containsGuide(getIntent().getExtras())
                ? new GuideParams(getIntent().getExtras())
                : new GuideParams(savedInstanceState);
        guide = params.getGuide();
        // Falls back to the open guide only when the intent named no guide. An intent naming a
        // guide that is not downloaded leaves guide null instead of showing a different one.
        if (guide == null && !GuideParams.containsGuide(getIntent().getExtras())) {
            guide = GlobalsUtil.GUIDE;
        }
        if (guide != null) {
            guideId = guide.getGuideId();
            productIdentifier = guide.getProductIdentifier();
        }
        // When the params carry no space, the current space's uid is used.
        spaceUid = params.getSpaceUid() != null ? params.getSpaceUid() : SpacesManager.get().getCurrentSpace().getUid();
        if (guide != null) {
            // Recorded only when a guide was found, under the space resolved just above.
            GuideUtil.setLastOpenedGuide(spaceUid, guide.getGuideId());
        }
        // Runs last, so the fields above are already set when the parent's onCreate, and anything
        // it calls, reads them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (guide != null) {
            // Saves the resolved guide's id and space uid; onCreate reads them back only when the
            // intent names no guide.
            outState.putAll(new GuideParams(spaceUid, guide.getGuideId()).toBundle());
        }
    }

    /** Colours the screen with a space's theme; views inflated later take it too. */
    public void applyTheme(AppTheme theme) {
        this.currentTheme = theme;
        ThemeManager.setCurrentTheme(theme);
        View content = findViewById(android.R.id.content);
        // If the content view is not found, the theme is still kept, and onContentChanged applies
        // it once a layout is set.
        if (content != null) {
            ThemeManager.applyTheme(content, theme);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView triggers onContentChanged, so a theme chosen earlier is applied to each
        // new layout.
        if (currentTheme != null) {
            ThemeManager.applyTheme(findViewById(android.R.id.content), currentTheme);
        }
    }

    /** Builds the screen again, with the guide as it is now stored. */
    public void restart() {
        // recreate saves state and builds a new instance; the intent keeps its extras, so the new
        // onCreate looks the guide up again by id.
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delegates add their items first; the returned value is the parent's.
        menuObservable.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Here the parent runs first, and the delegates then add their items.
        menuObservable.onCreateContextMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Every delegate sees the item, and the parent's answer is returned whatever the delegates
        // did.
        menuObservable.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Short-circuits, so the parent sees the item only when no delegate handled it.
        return menuObservable.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
