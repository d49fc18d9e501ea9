/*
 * Carries one episode through download scheduling: its id, title, remote url, state, series image
 * fields, retry count and a list of download condition codes. Equality and hashing use only
 * episodeId, so collections treat two instances with the same id as one episode, whatever their
 * other fields. The three condition predicates read downloadConditions, which starts empty and
 * grows through addDownloadCondition.
 */
package fm.player.downloads;

import java.util.ArrayList;

public class EpisodeToDownload {

    public String                episodeId;
    public String                episodeTitle;
    public String                fileName;
    public int                   state;
    public boolean               played;
    public String                url;

    /**
     * Duplicates are kept, and the predicates only test whether a code is present.
     */
    public ArrayList<Integer>    downloadConditions            = new ArrayList<Integer>();

    public String                seriesImageUrl;
    public String                seriesImageUrlBase;
    public String                seriesImageSuffix;
    public String                seriesId;

    public int                   downloadRetryCount;
    public int                   seriesFetchConfidence;

    public boolean               manualDownload;


    /**
     * Sets only the id, and every other field keeps its Java default. episodeId must be non-null
     * because equals and hashCode call methods on it.
     */
    public EpisodeToDownload(String episodeId) {
        this.episodeId = episodeId;
    }


    public EpisodeToDownload(String episodeId, String episodeTitle, int state, boolean played, String url, String seriesImageUrl, String seriesImageUrlBase, String seriesImageSuffix, String seriesId, int downloadRetryCount, int seriesFetchConfidence) {
        this.episodeId  = episodeId;
        this.episodeTitle = episodeTitle;
        this.state        = state;
        this.played       = played;
        this.url          = url;
        this.seriesImageUrl = seriesImageUrl;
        this.seriesImageUrlBase = seriesImageUrlBase;
        this.seriesImageSuffix = seriesImageSuffix;
        this.seriesId = seriesId;
        this.downloadRetryCount = downloadRetryCount;
        this.seriesFetchConfidence = seriesFetchConfidence;
    }


    public void addDownloadCondition(int downloadCondition) {
        downloadConditions.add(downloadCondition);
    }


    @Override
    public boolean equals(Object o) {
        // Compares ids only. The cast assumes the other object is an EpisodeToDownload.
        EpisodeToDownload e = (EpisodeToDownload) o;
        return episodeId.equals(e.episodeId);
    }

    @Override
    public int hashCode() {
        return episodeId.hashCode();
    }


    public boolean isChargingRequired() {

        // Charging is required unless code 2 or 4 is present. For example, [1, 3] gives true, [3,
        // 4] gives false, and an empty list gives true.
        if (downloadConditions.contains(4) || downloadConditions.contains(2)) {
            return false;
        }
        return true;
    }

    // Condition 0 means never download automatically
    public boolean isNeverDownload() {

        boolean neverDownload = true;
        for (Integer downloadCondition : downloadConditions) {
            if (downloadCondition != 0) {
                neverDownload = false;
            }
        }
        return neverDownload;
    }

    public boolean isWifiOnly() {

        // Wi-Fi is required unless code 3 or 4 is present. [3] gives false, while [1, 2] or an
        // empty list gives true. Code 4 lifts both this and the charging requirement.
        if (downloadConditions.contains(3) || downloadConditions.contains(4)) {
            return false;
        }
        return true;
    }

    /**
     * Only true is applied. Once set, the flag stays true, and later calls with false leave it
     * unchanged.
     */
    public void setManualDownload(boolean manualDownload) {

        if (!manualDownload) {
            return;
        }

        this.manualDownload = manualDownload;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("Request: ");
        sb.append(" id: " + episodeId);
        sb.append(" title: " + episodeTitle);
        sb.append(" uri: "   + url);
        sb.append(" destination file: "   + fileName);
        sb.append(" status: " + state);
        sb.append(" conditions: " + downloadConditions.toString());
        // Calls the two predicates, so the output shows the derived requirements next to the raw
        // condition list.
        sb.append(" isWifiOnly: " + isWifiOnly());
        sb.append(" isChargingRequired: " + isChargingRequired());
        sb.append(" download retry count: " + downloadRetryCount);

        return sb.toString();
    }
}
