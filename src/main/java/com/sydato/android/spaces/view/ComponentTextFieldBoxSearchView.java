/*
 * Inflates its layout and connects the field's listeners to a SearchViewPresenter. The presenter
 * owns debouncing, the minimum length and the registered listeners; this view only forwards events
 * and settings. Typed text, the keyboard's search action, gaining focus and the back arrow each
 * become one presenter call. The active state is the view's activated flag, which state-aware
 * drawables can style.
 */
package com.sydato.android.spaces.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.ui.component.search.SearchViewPresenter;

/**
 * A search field in a box: a back arrow while it has focus, the text, and a clear button while it
 * holds text. Typing goes through a {@link SearchViewPresenter}; text set by the code does not.
 * While active, the box shows its activated state.
 */
public class ComponentTextFieldBoxSearchView extends FrameLayout {

    private final SearchViewPresenter presenter = new SearchViewPresenter();
    private final EditText editText;
    private final View clearButton;
    private final View backButton;
    /**
     * True only while setSearchText runs its own setText; the text watcher reads it synchronously
     * inside that call.
     */
    private boolean settingText;

    public ComponentTextFieldBoxSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_text_field_box_search, this, true);
        editText = findViewById(R.id.searchEditText);
        clearButton = findViewById(R.id.searchClear);
        backButton = findViewById(R.id.searchBack);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, typed or set by code, so the clear button always matches
                // the text. For example, setSearchText("") hides it.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                // Skipped while setSearchText runs, so restoring a query in code does not start a
                // new search.
                if (!settingText) {
                    presenter.onTextChanged(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Submitting hands the whole current text to the presenter at once, whatever is
                // still pending from typing.
                presenter.onSubmit(getSearchText());
                hideKeyboard();
                // Returning true consumes the search action; other editor actions return false and
                // keep their default handling.
                return true;
            }
            return false;
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // The back arrow exists only while the field has focus; losing focus hides it without
            // telling the presenter.
            backButton.setVisibility(hasFocus ? VISIBLE : GONE);
            if (hasFocus) {
                presenter.onFocused();
            }
        });
        // Clearing calls setText while settingText is false, so the presenter sees the empty text
        // like a typed change.
        clearButton.setOnClickListener(v -> editText.setText(null));
        backButton.setOnClickListener(v -> {
            hideKeyboard();
            // The keyboard is hidden first; the field keeps its focus unless someone calls
            // unfocusEditText.
            presenter.onBack();
        });
    }

    public void addSearchListener(SearchViewPresenter.SearchListener listener) {
        presenter.addSearchListener(listener);
    }

    public void addSearchFocusListener(SearchViewPresenter.SearchFocusListener listener) {
        presenter.addSearchFocusListener(listener);
    }

    public void addQueryLengthListener(SearchViewPresenter.QueryLengthListener listener) {
        presenter.addQueryLengthListener(listener);
    }

    public long getDebounceMillis() {
        return presenter.getDebounceMillis();
    }

    public void setDebounceMillis(long debounceMillis) {
        presenter.setDebounceMillis(debounceMillis);
    }

    public void setMinCharacters(int minCharacters) {
        presenter.setMinCharacters(minCharacters);
    }

    public boolean getActive() {
        return isActivated();
    }

    public void setActive(boolean active) {
        setActivated(active);
    }

    public String getSearchText() {
        return editText.getText().toString();
    }

    /** Sets the text without running a search; null clears it. */
    public void setSearchText(String text) {
        // Cancels any debounced search already queued from typing, so an older query cannot fire
        // after the new text is set.
        presenter.cancelPending();
        settingText = true;
        editText.setText(text);
        // Lowered right after the call, so later typing reaches the presenter again.
        settingText = false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void unfocusEditText() {
        editText.clearFocus();
    }
}
