// Stand-in for the Task that Firebase Storage calls return: holds the call's outcome and hands it
// to the listeners on the main thread, as Firebase does.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class StorageTask<T> {

    private final T result;
    private final Exception error;

    StorageTask(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** addOnSuccessListener */
    public StorageTask<T> a(final asc<? super T> listener) {
        if (error == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(result));
        }
        return this;
    }

    /** addOnFailureListener */
    public StorageTask<T> a(final asb listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(error));
        }
        return this;
    }
}
