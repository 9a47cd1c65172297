/*
 * setMode rebuilds the pages and their titles together, inflating each layout and making this
 * container the page's listener. search and clear then reach every page, and each page's outcome
 * goes up unchanged to the single SearchContainerListener. Every page layout must inflate to a
 * View that implements SearchPage, since the code casts to it. setMode must run before search,
 * because with no mode there are no pages and a search does nothing.
 */
package com.sydato.android.home.searchcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results, one page a kind, each searching for the same query: in FIND_GUIDES mode
 * the guides of all spaces and the spaces, in CURRENT_SPACE_GUIDES_ONLY the current space's
 * guides, in SPACE_SEARCH the spaces. It tells its listener how each page's search went.
 */
public class SearchContainer extends ViewPager implements SearchPageListener {

    public enum MODE { FIND_GUIDES, CURRENT_SPACE_GUIDES_ONLY, SPACE_SEARCH }

    /**
     * pages and titles stay parallel: titles[i] is the tab label of pages[i].
     */
    private final List<View> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Null until setMode first runs.
     */
    private MODE mode;
    private SearchContainerListener listener;

    public SearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own adapter object, so a view matches only itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The pager adds and removes views, while the pages list keeps every page alive
                // even when it is outside the pager's window.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every shown page.
                // That is needed because setMode replaces the pages with new views.
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }

    public MODE getMode() {
        return mode;
    }

    /** Sets the pages that the mode shows. */
    public void setMode(MODE mode) {
        // Setting the same mode again keeps the current pages and their results.
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        // Searches running on the old pages are stopped before those pages are dropped.
        for (View page : pages) {
            ((SearchPage) page).cancel();
        }
        pages.clear();
        titles.clear();
        switch (mode) {
            case FIND_GUIDES:
                addPage(R.layout.view_search_page_global_guides, R.string.GUIDES);
                addPage(R.layout.view_search_page_spaces, R.string.SPACES);
                break;
            case CURRENT_SPACE_GUIDES_ONLY:
                addPage(R.layout.view_search_page_space_guides, R.string.GUIDES);
                break;
            case SPACE_SEARCH:
                addPage(R.layout.view_search_page_spaces, R.string.SPACES);
                break;
        }
        // Must follow the list changes, because ViewPager throws when getCount changes without
        // being notified.
        getAdapter().notifyDataSetChanged();
    }

    private void addPage(int layout, int title) {
        // Inflated with this container as parent but not attached, so the layout params suit the
        // pager while instantiateItem does the adding.
        View page = LayoutInflater.from(getContext()).inflate(layout, this, false);
        ((SearchPage) page).setListener(this);
        pages.add(page);
        titles.add(getContext().getString(title));
    }

    public SearchContainerListener getListener() {
        return listener;
    }

    public void setListener(SearchContainerListener listener) {
        this.listener = listener;
    }

    /**
     * Every page gets the same query. In FIND_GUIDES mode that makes two requests, and each
     * reports its outcome separately.
     */
    public void search(String query) {
        for (View page : pages) {
            ((SearchPage) page).search(query);
        }
    }

    /** Stops the searches and empties the pages. */
    public void clear() {
        for (View page : pages) {
            ((SearchPage) page).cancel();
            ((SearchPage) page).clear();
        }
    }

    @Override
    public void onLoadingComplete(boolean success) {
        // Without a listener the outcome is dropped.
        if (listener != null) {
            listener.onLoadingComplete(success);
        }
    }

    @Override
    public void onLoadingError() {
        if (listener != null) {
            listener.onLoadingError();
        }
    }
}
