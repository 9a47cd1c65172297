/*
 * Inflates a search bar layout into a horizontal LinearLayout and forwards its events to a private
 * SearchViewPresenter. Text changes, editor actions and the back button all reach the presenter,
 * which applies the minimum length and the debounce before telling listeners. Both settings are
 * zero until set, so by default every non-empty text is reported at once. The clear button only
 * empties the field, and the text watcher then delivers that empty text, which listeners receive
 * as onClear.
 */
package com.sydato.ui.component.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydato.ui.R;
import com.sydato.util.KeyboardUtil;

/**
 * A search bar: a back button, the search field and a clear button. Its {@link SearchViewPresenter}
 * tells the listeners of each query once it has the minimum number of characters.
 */
public class ComponentSearchView extends LinearLayout {

    private final SearchViewPresenter presenter = new SearchViewPresenter();
    private final EditText editText;

    public ComponentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_component_search, this, true);
        editText = findViewById(R.id.searchEditText);
        // afterTextChanged sees the final text. It fires for typing and for setText alike, so
        // setSearchText and the clear button also reach the presenter.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onTextChanged(s.toString());
            }
        });
        // Any editor action, whatever its actionId, submits the current text. Returning true marks
        // the action as consumed.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            presenter.onSubmit(editText.getText().toString());
            return true;
        });
        findViewById(R.id.searchClear).setOnClickListener(view -> editText.setText(""));
        // Emptying the field first fires onClear through the text watcher and cancels any pending
        // query, and only then do listeners get onBack.
        findViewById(R.id.searchBack).setOnClickListener(view -> {
            editText.setText("");
            presenter.onBack();
        });
    }

    public void addSearchListener(SearchViewPresenter.SearchListener listener) {
        presenter.addSearchListener(listener);
    }

    public void setEditTextHintResource(int hint) {
        editText.setHint(hint);
    }

    /** Shows that a search runs, in place of the clear button. */
    public void setLoading(boolean loading) {
        findViewById(R.id.searchProgress).setVisibility(loading ? VISIBLE : GONE);
        // The two views are always set to opposite states, so exactly one of the progress
        // indicator and the clear button shows.
        findViewById(R.id.searchClear).setVisibility(loading ? GONE : VISIBLE);
    }

    public void setSearchText(String text) {
        editText.setText(text);
    }

    public int getMinCharacters() {
        return presenter.getMinCharacters();
    }

    public long getDebounceMillis() {
        return presenter.getDebounceMillis();
    }

    public void setMinCharacters(int minCharacters) {
        presenter.setMinCharacters(minCharacters);
    }

    public void setDebounceMillis(long debounceMillis) {
        presenter.setDebounceMillis(debounceMillis);
    }

    public void focusEditText() {
        // Focus is requested before the keyboard is shown, so the keyboard targets this field.
        editText.requestFocus();
        KeyboardUtil.showKeyboard(editText);
    }
}
