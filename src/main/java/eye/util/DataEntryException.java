package eye.util;

// an exception that is returned to the user
public class DataEntryException extends UserException {
    /**
     * Always passes true to UserException, unlike its other subclasses possibly.
     */
    public DataEntryException(String msg) {
        super(msg, true);
    }

    public DataEntryException(String msg, Throwable source) {
        super(msg, source, true);
    }

}
