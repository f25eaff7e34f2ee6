package lanrofen.pro.avdl;

public class Constant {
    /**
     * Sites whose own format lists are kept; the value is matched against a page's host.
     */
    public enum FeaturedChannel {
        DAILYMOTION("dailymotion.com"),
        VIMEO("vimeo.com");

        private final String value;

        FeaturedChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
