package lanrofen.pro.avdl.restful;

public class ConnectionDefinition {
    /**
     * Status codes for failures that have no HTTP status of their own.
     */
    public enum ProcessErrorCode {
        CAN_NOT_CONNECT_TO_SERVER(-1);

        private final int value;

        ProcessErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
