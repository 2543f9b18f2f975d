// Stand-in for Firebase Storage's StorageReference: the object gs://BUCKET/PATH is the file
// ROOT/BUCKET/PATH, ROOT being the system property firebase.storage.root
// (default: the folder firebase-storage in java.io.tmpdir).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    /** The reference of a child path. */
    public StorageReference child(String path) {
        return new StorageReference(url.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
    }

    private File file() {
        String root = System.getProperty("firebase.storage.root",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(root, url.replaceFirst("^gs://", ""));
    }

    private FileNotFoundException missing() {
        // Firebase fails with a StorageException carrying an object-not-found code, while this
        // stub fails with a plain FileNotFoundException.
        return new FileNotFoundException("Object does not exist at location: " + url);
    }

    /** The object's URL, or a failure when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        // Gives a file: URI of the local copy, while Firebase gives an https download URL.
        return file.isFile()
                ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.<Uri>forException(missing());
    }

    /** Copies the object into the given file. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(missing());
        }
        // The copy runs on the calling thread, so the task returned is already complete, unlike
        // Firebase, which downloads in the background.
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
