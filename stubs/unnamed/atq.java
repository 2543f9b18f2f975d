// Stand-in for Firebase Storage's FileDownloadTask (the task of a download into a file).
package unnamed;

public class atq extends StorageTask<atq.a> {

    /** The finished transfer (TaskSnapshot). */
    public static class a {
    }

    atq(a snapshot, Exception error) {
        super(snapshot, error);
    }

    /** addOnSuccessListener */
    public atq b(asc<? super a> listener) {
        a(listener);
        return this;
    }

    /** addOnFailureListener */
    public atq b(asb listener) {
        a(listener);
        return this;
    }
}
