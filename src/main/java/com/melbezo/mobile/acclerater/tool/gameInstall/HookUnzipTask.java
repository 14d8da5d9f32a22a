/*
 * Extracts a zip archive on its own thread and reports each stage to an ExtractListener. extract
 * checks the paths, the source file and free space, signals start, then blocks in zip4j's
 * extractAll while an Rx interval polls the progress monitor and forwards changed percentages.
 * Afterwards the polling is disposed. onDone fires only when extraction returned without an
 * exception, failures go to onUnzipFailed, and lack of space goes to onNoSpace.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall;

import android.content.Context;
import android.text.TextUtils;

import app.device.DeviceChecks;

import app.scheduler.SchedulerHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.progress.ProgressMonitor;

public class HookUnzipTask extends Thread {
    private String sourcePath;
    private String targetPath;
    private GameInstaller.ExtractListener listener;
    private Disposable subscription;
    private Context context;
    /**
     * Last percentage passed to onProgress, starting at 0, so progress is reported only when the
     * value moves.
     */
    private int progress;

    public HookUnzipTask(Context context, String sourcePath, String targetPath, GameInstaller.ExtractListener listener) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        // The password is null here, so this path never sets a password on encrypted archives.
        extract(sourcePath, targetPath, null, listener);
    }

    public void extract(String sourcePath, String targetPath, String password, final GameInstaller.ExtractListener listener) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            if (listener != null) {
                listener.onUnzipFailed();
            }
            return;
        }

        // This checks the source archive, and a missing file fails before zip4j is touched.
        File targetFile = new File(sourcePath);
        if (!targetFile.exists()) {
            if (listener != null) {
                listener.onUnzipFailed();
            }
            return;
        }

        boolean result = false;
        try {
            ZipFile zipFile = new ZipFile(sourcePath);
            zipFile.setCharset(java.nio.charset.Charset.forName("GBK")); //支持中文文件名
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("文件不合法!");
            }
            File destFile = new File(targetPath);
            if (destFile.isDirectory() && !destFile.exists()) {
                destFile.mkdir();
            }

            if (zipFile.isEncrypted()) {
                if (!TextUtils.isEmpty(password)) {
                    zipFile.setPassword(password.toCharArray());
                }
            }
            // Three times the archive's size must be free. For example, a 200 MB archive needs 600
            // MB, and a failed check returns before onStart is sent.
            long requiredSpace = zipFile.getFile().length() * 3L;//获取当前压缩包的长度
            if (!DeviceChecks.hasEnoughSpace(context, requiredSpace)) {
                listener.onNoSpace(requiredSpace);
                return;
            }
            if (listener != null) {
                listener.onStart();
            }
            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            // The monitor is read every 1.5 seconds on the io scheduler while extractAll keeps
            // this thread busy. If 40 was reported last, a tick reading 40 is skipped and a tick
            // reading 55 sends onProgress(55).
            Observable.interval(1500L, TimeUnit.MILLISECONDS)
                    .observeOn(SchedulerHolder.getIoScheduler()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    subscription = d;
                }

                @Override
                public void onNext(Long aLong) {
                    if (progressMonitor.getPercentDone() != progress) {
                        progress = progressMonitor.getPercentDone();
                        if (listener != null) {
                            listener.onProgress(progressMonitor.getPercentDone());
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });

            // Blocks until every entry is written, and result becomes true only if this returns
            // normally.
            zipFile.extractAll(targetPath);
            result = true;
        } catch (ZipException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onUnzipFailed();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.onUnzipFailed();
            }
        }

        // Reached after success and after both caught failures, so the interval stops ticking once
        // extraction ends.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // A failure yields onUnzipFailed and never onDone.
        if (result && listener != null) {
            listener.onDone();
        }
    }
}
