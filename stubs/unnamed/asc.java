// Stand-in for the success listener of a Firebase task (OnSuccessListener).
package unnamed;

public interface asc<T> {
    void a(T result);
}
