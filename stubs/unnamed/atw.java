// Stand-in for Firebase Storage's StorageReference: the object gs://BUCKET/PATH is the file
// ROOT/BUCKET/PATH, ROOT being the system property firebase.storage.root
// (default: the folder firebase-storage in java.io.tmpdir).
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class atw {

    private final String url;

    atw(String url) {
        this.url = url;
    }

    /** The reference of a child path (child). */
    public atw a(String path) {
        return new atw(url.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
    }

    private File file() {
        String root = System.getProperty("firebase.storage.root",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(root, url.replaceFirst("^gs://", ""));
    }

    private FileNotFoundException missing() {
        return new FileNotFoundException("Object does not exist at location: " + url);
    }

    /** The object's URL, or a failure when there is no such object (getDownloadUrl). */
    public StorageTask<Uri> e() {
        File file = file();
        return file.isFile()
                ? new StorageTask<Uri>(Uri.fromFile(file), null)
                : new StorageTask<Uri>(null, missing());
    }

    /** Copies the object into the given file (getFile). */
    public atq a(File destination) {
        File file = file();
        if (!file.isFile()) {
            return new atq(null, missing());
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new atq(new atq.a(), null);
        } catch (IOException e) {
            return new atq(null, e);
        }
    }
}
