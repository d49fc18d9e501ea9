/*
 * Models a channel that Gson reads from and writes to JSON, holding its identity, titles, filter,
 * language list and nested lists of series, episodes, selections and sub-channels. title(),
 * shortTitle() and lookup() prefer the attached Filter's values over the channel's own, falling
 * back to local titles and then the plain title. Equality goes by id, except for search channels,
 * which compare by slug. Helper methods flatten the nested lists into id strings or lists, giving
 * empty text or null when a list is absent.
 */
package fm.player.data.io.models;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fm.player.utils.JsonUtils;

import java.util.ArrayList;

public class Channel extends TypeableResource {

    public String id;
    public String slug;
    public String title;
    public String summary;
    public String symbol;
    public String share;
    public String access;
    public ArrayList<String> archivedSelections;
    public ArrayList<Channel> ancestors;
    public String channelType;
    public ArrayList<Channel> descendentChannels;
    public Filter filter;
    public boolean isFavorite;
    public boolean isSubscribed;
    public ArrayList<String> languages;
    public String localShortTitle;
    public String localTitle;
    public String latestLookup;
    public String lookup;
    public int numberOfSubChannels;
    public Owner owner;
    public Image photo;
    public ArrayList<Selection> selections;
    public ArrayList<Series> series;
    public ArrayList<String> seriesIDs;
    public ArrayList<String> episodeIDs;
    public String shortTitle;
    public ArrayList<Channel> subChannels;
    public long createdAt;
    public long updatedAt;
    public long updatedAtPrev;

    public ArrayList<Episode> episodes;

    public Channel() {
        super();
    }

    public Channel(String id) {
        super();
        this.id = id;
    }

    public Channel(String id, String lookup) {
        super();
        this.id = id;
        this.lookup = lookup;
    }

    public Channel(String id, String slug, String title) {
        super();
        this.id = id;
        this.slug = slug;
        this.title = title;
    }

    public Channel(String id, String slug, String title, String imageSuffix) {
        super();
        this.id = id;
        this.slug = slug;
        this.title = title;
        this.photo = new Image(null, imageSuffix);
    }

    public Channel(String id, String title, boolean isSubscribed) {
        super();
        this.id = id;
        this.title = title;
        this.isSubscribed = isSubscribed;
    }

    /**
     * Values of channelType; isDiscovery, isPlayList and isSubscriptionsChannel compare against
     * some of these, while "search" and "super" are checked as literals.
     */
    public static class Type {
        public static final String DISCOVERY = "discovery";
        public static final String PLAYLIST = "playlist";
        public static final String SUBSCRIPTION = "subscription";
        public static final String FILE_SYSTEM_PLAYLIST = "file_system_playlist";
    }

    public static Channel copy(Channel channel) {
        // Copies id, slug, title, lookup and languages into a fresh Channel; the photo reference
        // is shared rather than duplicated, and every other field starts empty.
        Channel clone = new Channel(channel.id, channel.slug, channel.title);
        clone.lookup = channel.lookup;
        clone.photo = channel.photo;
        clone.languages = new ArrayList<>();
        clone.languages.addAll(channel.languages);

        return clone;
    }

    public static Channel fromJson(String json) {
        if (json == null) {
            return null;
        }

        // The Uri deserializer from JsonUtils handles any Uri value met while reading; toJson
        // registers the matching serializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer())
                .create();
        return gson.fromJson(json, Channel.class);
    }

    public static String generateFileSystemPlaylistId() {
        // Negates the current time in milliseconds, so a clock reading of 1234 gives the id
        // "-1234".
        return String.valueOf(0 - System.currentTimeMillis());
    }

    public static String toJson(Channel channel) {
        if (channel == null) {
            return null;
        }

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer())
                .create();
        return gson.toJson(channel);
    }

    public int episodesCount() {
        if (episodes != null) {
            return episodes.size();
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Search channels match on slug and all others on id; a null slug or id on this side makes
        // the result false even against the same object.
        if (isSearchChannel()) {
            if (slug == null || !slug.equals(((Channel) obj).slug))
                return false;
        } else {
            if (id == null || !id.equals(((Channel) obj).id))
                return false;
        }
        return true;
    }

    public String getEpisodeIds() {
        // Each id is followed by ", ", so ids a and b give "a, b, " with a trailing separator; no
        // episodes gives an empty string.
        StringBuilder ids = new StringBuilder();
        if (episodes != null) {
            for (Episode episode : episodes) {
                ids.append(episode.id).append(", ");
            }
        }
        return ids.toString();
    }

    public ArrayList<String> getEpisodeIdsArray() {
        // Unlike getEpisodeIds, returns null when episodes is null; an empty episodes list gives
        // an empty list.
        ArrayList<String> ids = null;
        if (episodes != null) {
            ids = new ArrayList<>(episodes.size());
            for (Episode episode : episodes) {
                ids.add(episode.id);
            }
        }
        return ids;
    }

    public String getEpisodeIdsFromSelections() {
        StringBuilder ids = new StringBuilder();
        if (selections != null) {
            for (Selection selection : selections) {
                // Selections without an episode are skipped, so the output can hold fewer ids than
                // there are selections.
                if (selection.episode != null) {
                    ids.append(selection.episode.id).append(", ");
                }
            }
        }
        return ids.toString();
    }

    public ArrayList<String> getEpisodeIdsFromSelectionsArray() {
        ArrayList<String> ids = null;
        if (selections != null) {
            ids = new ArrayList<>();
            for (Selection selection : selections) {
                if (selection.episode != null) {
                    ids.add(selection.episode.id);
                }
            }
        }
        return ids;
    }

    public String getSeriesIDs() {
        // Same ", "-separated format, built from the loaded Series objects rather than the
        // seriesIDs list.
        StringBuilder ids = new StringBuilder();
        if (this.series != null) {
            for (Series s : this.series) {
                ids.append(s.id).append(", ");
            }
        }
        return ids.toString();
    }

    public boolean hasSubChannels() {
        // Relies on the numberOfSubChannels count; the subChannels list itself is not checked.
        if (numberOfSubChannels > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isDiscovery() {
        return Channel.Type.DISCOVERY.equals(channelType);
    }

    public boolean isPlayList() {
        return Channel.Type.PLAYLIST.equals(channelType);
    }

    public boolean isPublic() {
        return "public".equals(access);
    }

    public boolean isSearchChannel() {
        return "search".equals(channelType);
    }

    public boolean isSubscriptionsChannel() {
        // Both "subscription" and "super" types count as subscriptions.
        if (Channel.Type.SUBSCRIPTION.equals(channelType) || "super".equals(channelType)) {
            return true;
        }
        return false;
    }

    public String language() {
        // The language comes only from the filter; with no filter it is null even when the
        // languages list has entries.
        if (filter != null) {
            return filter.language;
        }
        return null;
    }

    public int languagesCount() {
        if (this.languages != null) {
            return this.languages.size();
        }
        return 0;
    }

    public String lookup() {
        // If the filter asks for a language the channel does not list, the filter's lookup is
        // ignored. Example: languages [en], filter language de with lookup x gives the channel's
        // own lookup, while filter language en gives x. With no languages list this check is
        // skipped and any filter lookup wins.
        if (filter != null && filter.language != null && this.languages != null
                && !this.languages.contains(filter.language)) {
            return lookup;
        }

        if (filter != null && filter.lookup != null) {
            return filter.lookup;
        }

        return lookup;
    }

    public int seriesCount() {
        if (this.series != null) {
            return this.series.size();
        }
        return 0;
    }

    public int seriesIdsCount() {
        if (this.seriesIDs != null) {
            return this.seriesIDs.size();
        }
        return 0;
    }

    public String shortTitle() {
        // Falls back in order: filter short title, filter title, own short title, local title,
        // then title; TextUtils.isEmpty treats null and empty text alike, so either is passed
        // over.
        if (filter != null && !TextUtils.isEmpty(filter.shortTitle)) {
            return filter.shortTitle;
        }
        if (filter != null && !TextUtils.isEmpty(filter.title)) {
            return filter.title;
        }
        if (!TextUtils.isEmpty(shortTitle)) {
            return shortTitle;
        }
        if (!TextUtils.isEmpty(localTitle)) {
            return localTitle;
        }

        return title;
    }

    public String shortTitleExact() {
        // Unlike shortTitle(), there is no fallback: null unless the filter carries a non-empty
        // short title.
        if (filter != null && !TextUtils.isEmpty(filter.shortTitle)) {
            return filter.shortTitle;
        }
        return null;
    }

    public String title() {
        // Same fallback as shortTitle() without the two short-title steps, so the result may still
        // be null if title is.
        if (filter != null && !TextUtils.isEmpty(filter.title)) {
            return filter.title;
        }
        if (!TextUtils.isEmpty(localTitle)) {
            return localTitle;
        }

        return title;
    }
}
