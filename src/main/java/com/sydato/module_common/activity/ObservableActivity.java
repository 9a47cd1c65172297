package com.sydato.module_common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sydato.module_common.ActivityDelegate;

import java.util.ArrayList;
import java.util.List;

/** An activity that hands its lifecycle callbacks on to the delegates registered with it. */
public class ObservableActivity extends AppCompatActivity {

    public final ActivityObservable activityObservable = new ActivityObservable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected boolean isTranslucentStatus() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityDelegate delegate : activityObservable.snapshot()) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (ActivityDelegate delegate : activityObservable.snapshot()) {
            delegate.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ActivityDelegate delegate : activityObservable.snapshot()) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityDelegate delegate : activityObservable.snapshot()) {
            if (delegate.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ActivityDelegate delegate : activityObservable.snapshot()) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The delegates registered with an activity. */
    public static class ActivityObservable {

        private final List<ActivityDelegate> delegates = new ArrayList<>();

        public void register(ActivityDelegate delegate) {
            delegates.add(delegate);
        }

        public void unregister(ActivityDelegate delegate) {
            delegates.remove(delegate);
        }

        List<ActivityDelegate> snapshot() {
            return new ArrayList<>(delegates);
        }
    }
}
