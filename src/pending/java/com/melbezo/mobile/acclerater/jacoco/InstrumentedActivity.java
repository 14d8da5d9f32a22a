/*
 * Adds coverage-file saving to the splash screen. onCreate registers a broadcast receiver for
 * JacocoSaveReceiver.ACTION, subscribes to EventBus and shows a float ball, and onDestroy undoes
 * both registrations. A JacocoSaveFileEvent, handled on the main thread, is handed to the executor
 * set through setCallback. That executor runs saveJacocoFile, which uploads the coverage file with
 * the event's payload unless the file is missing or its size reads as zero.
 */
package com.melbezo.mobile.acclerater.jacoco;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.melbezo.mobile.acclerater.App;
import com.melbezo.mobile.acclerater.v.SplashActivity;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import jacoco.JacocoFloatBallTools;

import jacocosave.JacocoSaveFileEvent;
import jacocosave.JacocoSaveReceiver;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import upload.EcFileUploader;

public class InstrumentedActivity extends SplashActivity {
    public JacocoTaskExecutor callback;
    private JacocoSaveReceiver receiver;

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the field already holds true while the parent's onCreate
        // runs.
        keepAlive = true;
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter();
        receiver = new JacocoSaveReceiver();
        intentFilter.addAction(JacocoSaveReceiver.ACTION);
        // API 26 and above use the overload that takes export flags, and older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        // BaseActivity registers pages that have @Subscribe methods already.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when an already registered subscriber is registered again, so the
            // check is needed.
            EventBus.getDefault().register(this);
        }
        JacocoFloatBallTools.Companion.getInstance().showFloatBall(this.getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            this.unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJacocoSaveFileEvent(JacocoSaveFileEvent event) {
        AppLogger.log("save jacoco file");
        // With no executor set the event is dropped, so setCallback must be called before saves
        // are requested.
        if (callback != null) {
            callback.execute(() -> saveJacocoFile(event));
        }
    }

    public void setCallback(JacocoTaskExecutor callback) {
        this.callback = callback;
    }

    private void saveJacocoFile(JacocoSaveFileEvent event){
        AppLogger.log("save jacoco file success");
        if (FileUtils.isFileExists(JacocoInstrumentation.ecFilePath)) {
            AppLogger.log("jacoco file isFileExists fileSize:" + FileUtils.getSize(JacocoInstrumentation.ecFilePath));
            // Emptiness is judged from the formatted size text. Only a size rendered exactly as
            // 0.000B counts as empty, and it shows a toast instead of uploading.
            if (FileUtils.getSize(JacocoInstrumentation.ecFilePath).equals("0.000B")) {
                AppLogger.log("jacoco ec FileLines is 0.000B");
                Toast.makeText(App.getInstance().getApplicationContext(), "EC File is 0.000B", Toast.LENGTH_SHORT).show();
            } else {
                EcFileUploader.uploadEcFile(InstrumentedActivity.this, new File(JacocoInstrumentation.ecFilePath), event.payload);
            }
        } else {
            AppLogger.log("jacoco file isFileNotExists");
        }
    }
}
