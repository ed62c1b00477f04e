/*
 * Pairs a deferred action with the permission key whose consent decides whether it runs.
 */
package com.sytetor.gdprmanager;

/**
 * A runnable waiting in GdprManager's queue, run only if consent is given for its permission.
 */
class GdprTask {
    Runnable runnable;
    String permissionKey;

    GdprTask(Runnable runnable, String permissionKey) {
        this.runnable = runnable;
        this.permissionKey = permissionKey;
    }
}
