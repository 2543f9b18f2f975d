// Stand-in for Firebase Storage's FileDownloadTask (the task of a download into a file): its snapshot type.
package com.google.firebase.storage;

public class FileDownloadTask {

    /** The finished transfer. */
    public static class TaskSnapshot {
    }
}
