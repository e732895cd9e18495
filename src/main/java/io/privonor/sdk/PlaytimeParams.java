package io.privonor.sdk;

import java.util.Objects;

/**
 * User-acquisition and placement values sent with init and events; built with {@link Builder}.
 */
public final class PlaytimeParams {
    public static final PlaytimeParams EMPTY = new Builder().build();

    public final String uaNetwork;
    public final String uaChannel;
    public final String uaSubPublisherCleartext;
    public final String uaSubPublisherEncrypted;
    public final String placement;

    private PlaytimeParams(Builder b) {
        uaNetwork = b.uaNetwork;
        uaChannel = b.uaChannel;
        uaSubPublisherCleartext = b.uaSubPublisherCleartext;
        uaSubPublisherEncrypted = b.uaSubPublisherEncrypted;
        placement = b.placement;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaytimeParams)) {
            return false;
        }
        PlaytimeParams p = (PlaytimeParams) o;
        return Objects.equals(uaNetwork, p.uaNetwork) && Objects.equals(uaChannel, p.uaChannel)
                && Objects.equals(uaSubPublisherCleartext, p.uaSubPublisherCleartext)
                && Objects.equals(uaSubPublisherEncrypted, p.uaSubPublisherEncrypted)
                && Objects.equals(placement, p.placement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uaNetwork, uaChannel, uaSubPublisherCleartext, uaSubPublisherEncrypted, placement);
    }

    public static final class Builder {
        private String uaNetwork;
        private String uaChannel;
        private String uaSubPublisherCleartext;
        private String uaSubPublisherEncrypted;
        private String placement;

        public Builder setUaNetwork(String value) {
            uaNetwork = value;
            return this;
        }

        public Builder setUaChannel(String value) {
            uaChannel = value;
            return this;
        }

        public Builder setUaSubPublisherCleartext(String value) {
            uaSubPublisherCleartext = value;
            return this;
        }

        public Builder setUaSubPublisherEncrypted(String value) {
            uaSubPublisherEncrypted = value;
            return this;
        }

        public Builder setPlacement(String value) {
            placement = value;
            return this;
        }

        public PlaytimeParams build() {
            return new PlaytimeParams(this);
        }
    }
}
