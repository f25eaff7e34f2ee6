package lanrofen.pro.avdl.restful;

/**
 * Status codes for failures that have no HTTP status of their own.
 */
public enum ConnectionDefinition$ProcessErrorCode {
    CAN_NOT_CONNECT_TO_SERVER(-1);

    private final int value;

    ConnectionDefinition$ProcessErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
