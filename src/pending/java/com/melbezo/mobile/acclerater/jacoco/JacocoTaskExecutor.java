/*
 * Lets the activity's owner decide how a JacocoInstrumentation.Task gets run.
 */
package com.melbezo.mobile.acclerater.jacoco;

public interface JacocoTaskExecutor {

    void execute(JacocoInstrumentation.Task runnable);
}
