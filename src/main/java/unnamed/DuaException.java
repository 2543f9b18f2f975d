/*
 * Checked exception that carries a BillingResult, using its message as the exception message and
 * keeping it for getInfo.
 */
package unnamed;

public class DuaException extends Exception {
    BillingResult info;

    public DuaException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public DuaException(int response, String message, Exception e) {
        this(new BillingResult(response, message), e);
    }
    public DuaException(BillingResult info) {
        this(info, null);
    }
    /**
     * Every constructor ends here; result must be non-null, since getMessage is called on it.
     */
    public DuaException(BillingResult result, Exception e) {
        super(result.getMessage(), e);
        info = result;
    }
    public BillingResult getInfo() {
        return info;
    }
}
