package com.torvatec.museum.application;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.greenrobot.eventbus.EventBus;

import app.settings.AudioPlayer;

/**
 * The application class the manifest names: holds the app-wide event bus and view watcher and sets
 * up the audio player before any screen runs.
 */
public class MuseumApplication extends Application {

    public static EventBus eventBus;
    public static RefWatcher viewWatcher;
    private static MuseumApplication instance;

    public static MuseumApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        eventBus = new EventBus();
        viewWatcher = LeakCanary.install(this);
        AudioPlayer.initialize((AudioManager) getSystemService(Context.AUDIO_SERVICE));
    }
}
