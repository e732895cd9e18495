package io.privonor.sdk;

import java.util.Date;

/**
 * Options for {@link Playtime#init}; the setters return this so calls can be chained.
 */
public final class PlaytimeOptions {
    public String userId;
    public UserProfile userProfile;
    public PlaytimeParams params;
    public Playtime.CampaignType campaignType;
    public String applicationProcessName;
    private String wrapper;

    public PlaytimeOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PlaytimeOptions setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        return this;
    }

    public PlaytimeOptions setParams(PlaytimeParams params) {
        this.params = params;
        return this;
    }

    public String getWrapper() {
        return wrapper;
    }

    public static final class UserProfile {
        public Date birthday;
        public String backendGender;
    }
}
