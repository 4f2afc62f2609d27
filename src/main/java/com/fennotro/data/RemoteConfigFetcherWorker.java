/*
 * A WorkManager worker that fetches Firebase Remote Config values and activates them, blocking its
 * background thread for up to 60 seconds. Transient failures ask WorkManager to retry, and any
 * other failure ends the work.
 */
package com.fennotro.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteConfigFetcherWorker extends Worker {

    public RemoteConfigFetcherWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Tasks.await must not run on the main thread; doWork runs on a WorkManager background
            // thread. Success is reported whether or not this call activated new values.
            Boolean taskCompleted = Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate(), 60, TimeUnit.SECONDS);
            return Result.success();
        } catch (ExecutionException exception) {
            exception.printStackTrace();
            // Network failures are retried, other fetch errors fail the work
            if (exception.getCause() instanceof FirebaseRemoteConfigClientException && exception.getCause().getCause() instanceof IOException) {
                return Result.retry();
            } else {
                // Any other cause ends the work as failed, with no retry.
                return Result.failure();
            }
        } catch (InterruptedException | TimeoutException exception) {
            exception.printStackTrace();
            // An interrupt or the 60-second timeout is treated as transient and retried under the
            // work request's backoff policy.
            return Result.retry();
        }
    }
}
