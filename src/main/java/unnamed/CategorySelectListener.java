/*
 * Callback that passes a chosen category's id and name to a listener.
 */
package unnamed;

public interface CategorySelectListener {
    void onCategorySelected(int categoryId, String categoryName);
}
