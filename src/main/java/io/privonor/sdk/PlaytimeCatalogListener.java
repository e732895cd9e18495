package io.privonor.sdk;

public interface PlaytimeCatalogListener {
    void onCatalogOpened(String playtimeCampaignId);

    void onCatalogClosed(String playtimeCampaignId);
}
