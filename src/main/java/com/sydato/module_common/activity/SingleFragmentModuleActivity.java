package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sydato.module_common.GuideParams;
import com.sydato.module_common.R;

/** A guide screen that is one module fragment under a toolbar with a back button. */
public abstract class SingleFragmentModuleActivity extends GuideActivity {

    /** The module's fragment; it gets the guide as its arguments. */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setSupportActionBar(findViewById(R.id.singleFragmentToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(new GuideParams(guideId).toBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.singleFragmentContent, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
