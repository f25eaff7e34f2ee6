package lanrofen.pro.avdl;

/**
 * Sites whose own format lists are kept; the value is matched against a page's host.
 */
public enum Constant$FeaturedChannel {
    DAILYMOTION("dailymotion.com"),
    VIMEO("vimeo.com");

    private final String value;

    Constant$FeaturedChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
