/*
 * Keeps a list of category name suggestions built from series tags passed in as JSON and from a
 * JSON file cached in the app's files directory, and drops any suggestion whose title matches a
 * managed channel. setSuggestionsFromTags seeds the list with featured tags and tops it up with
 * other tags. loadCategoriesSuggestionsFromCache later appends the cached entries on a background
 * task, then refreshes the attached adapter and notifies the listener. Additions go through
 * addSuggestions, which keeps the shared mSuggestions list free of repeated titles and of managed
 * channel titles.
 */
package fm.player.channels;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Tag;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.ParallelAsyncTask;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class CategoriesSuggestions {

    private static final String TAG = "CategoriesSuggestions";
    /**
     * Target size of the initial list: setSuggestionsFromTags tops up with non-featured tags until
     * this many, and the adapter shows at most this many.
     */
    public static final int INITIAL_SUGGESTIONS_COUNT = 7;

    // count of the suggestions set from tags; mSuggestions can hold more of them,
    // added later from the cached suggestions
    private int mBaseSuggestionsCount = 0;
    private ArrayList<Channel> mManagedChannels = new ArrayList<>();
    // all available suggestions
    ArrayList<Suggestion> mSuggestions = new ArrayList<>();
    private boolean mLoadCategoriesFromCacheCalled = false;
    ArrayAdapter mSuggestionsAdapter;
    private ArrayList<Tag> mSeriesTags;

    /**
     * A suggestion is identified by its title alone, because equals and hashCode ignore
     * shortTitle, so list contains and remove calls match any suggestion with the same title.
     */
    public static class Suggestion {

        public String title;
        public String shortTitle;

        public Suggestion(String title, String shortTitle) {
            this.title = title;
            this.shortTitle = shortTitle;
        }

        @Override
        public boolean equals(Object other) {
            return title.equals(((Suggestion)other).title);
        }

        @Override
        public int hashCode() {
            return title.hashCode();
        }

        // if shortTitle set, return it, otherwise normal title
        public String shortTitle() {
            return TextUtils.isEmpty(shortTitle) ? title : shortTitle;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Appends each suggestion whose title is not yet present, in input order, then removes managed
     * channel titles, so a suggestion matching a managed channel is added and dropped again in the
     * same call.
     */
    final void addSuggestions(ArrayList<Suggestion> suggestions) {
        // add all suggestions not already there
        for (Suggestion s : suggestions) {
            if (!mSuggestions.contains(s)) {
                mSuggestions.add(s);
            }
        }
        filterExistingCategories();
    }

    /**
     * One remove per channel is enough because addSuggestions never lets a title into the list
     * twice.
     */
    private void filterExistingCategories() {
        for (Channel c : mManagedChannels) {
            if (mSuggestions.contains(new Suggestion(c.title, c.shortTitle))) {
                mSuggestions.remove(new Suggestion(c.title, c.shortTitle));
            }
        }
    }

    public int getBaseSuggestionsCount() {
        return mBaseSuggestionsCount;
    }

    // return suggestions from featured tags, without the managed channels
    public ArrayList<Suggestion> getFeaturedTagsSuggestions() {
        // Built fresh on each call from mSeriesTags, not from mSuggestions, so cached suggestions
        // never appear here; until tags are parsed the result is empty.
        ArrayList<Suggestion> suggestions = new ArrayList<>();

        if (mSeriesTags != null) {
            // add all featured tags not already there
            for (Tag t : mSeriesTags) {
                Suggestion s = new Suggestion(t.title, t.shortTitle);
                if (t.isFeatured() && !suggestions.contains(s)) {
                    suggestions.add(s);
                }
            }

            // filter existing categories
            for (Channel c : mManagedChannels) {
                if (suggestions.contains(new Suggestion(c.title, c.shortTitle))) {
                    suggestions.remove(new Suggestion(c.title, c.shortTitle));
                }
            }
        }
        return suggestions;
    }

    public ArrayList<Suggestion> getSuggestions() {
        return mSuggestions;
    }

    // load suggestions saved to file
    public void loadCategoriesSuggestionsFromCache(Context context, final Listener listener) {
        // Runs at most once per instance: the flag is set before the task starts, so later calls
        // return even if the file was missing or unreadable.
        if (mLoadCategoriesFromCacheCalled) {
            return;
        }
        mLoadCategoriesFromCacheCalled = true;

        final Context appContext = context.getApplicationContext();
        ParallelAsyncTask<Void, Void, ArrayList<Suggestion>> task = new ParallelAsyncTask<Void, Void, ArrayList<Suggestion>>() {
            @Override
            protected ArrayList<Suggestion> doInBackground(Void... params) {
                ArrayList<Suggestion> suggestions = new ArrayList<>();

                String categoriesSuggestionsFile = null;
                File file = new File(appContext.getFilesDir(), "categories_suggestions_file_name.json");
                if (file.exists()) {
                    categoriesSuggestionsFile = file.getAbsolutePath();
                }

                // A missing file, an unparsable one or one without descendentChannels yields an
                // empty list; exceptions are only printed, so onPostExecute still runs and the
                // listener is still notified.
                if (categoriesSuggestionsFile != null) {
                    try {
                        Channel channel = Channel.fromJson(FileUtils.getStringFromFile(categoriesSuggestionsFile));
                        if (channel != null && channel.descendentChannels != null) {
                            for (Channel c : channel.descendentChannels) {
                                suggestions.add(new Suggestion(c.title(), c.shortTitle()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return suggestions;
            }

            @Override
            protected void onPostExecute(ArrayList<Suggestion> suggestions) {
                super.onPostExecute(suggestions);
                Alog.v(TAG, "onPostExecute: addSuggestions");
                // Cached entries land after the suggestions already present, and the adapter is
                // then rebuilt from the whole merged list.
                addSuggestions(suggestions);
                if (mSuggestionsAdapter != null) {
                    mSuggestionsAdapter.clear();
                    mSuggestionsAdapter.addAll(mSuggestions);
                    mSuggestionsAdapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        };
        task.execute();
    }

    public void setBaseSuggestionsCount(int baseSuggestionsCount) {
        mBaseSuggestionsCount = baseSuggestionsCount;
    }

    /**
     * Stores the given list itself, then at once drops suggestions matching it; later additions
     * are filtered against the same list.
     */
    public void setManagedChannels(ArrayList<Channel> managedChannels) {
        mManagedChannels = managedChannels;
        filterExistingCategories();
    }

    public void setSuggestionsAdapter(ArrayAdapter suggestionsAdapter) {
        mSuggestionsAdapter = suggestionsAdapter;
    }

    /**
     * Does nothing for null or empty JSON, and malformed JSON is not caught here. Example: if 3
     * featured tags survive the managed channel filter, non-featured tags are added one at a time
     * until the list holds 7, and a tag matching a managed channel is dropped without counting. If
     * featured tags alone reach 7 or more, no others are added and the list exceeds 7. The base
     * count is the list size at the end, including anything already in mSuggestions.
     */
    public void setSuggestionsFromTags(String seriesJson) {
        if (!TextUtils.isEmpty(seriesJson)) {
            Gson gson = new Gson();

            Type listType = new TypeToken<ArrayList<Tag>>() {}.getType();
            mSeriesTags = gson.fromJson(seriesJson, listType);

            if (mSeriesTags != null) {
                // first add only featured tags
                ArrayList<Suggestion> suggestions = new ArrayList<>();
                for (Tag t : mSeriesTags) {
                    // Here featured means the tag's sources contain "featured"; the top-up loop
                    // below uses isFeatured() instead.
                    if (t.sources != null && t.sources.contains("featured")) {
                        suggestions.add(new Suggestion(t.title, t.shortTitle));
                        Alog.v(TAG, "setSuggestionsFromTags: featured: " + t.title);
                    }
                }
                addSuggestions(suggestions);
                // then add not featured tags until N suggestions are reached
                if (mSuggestions.size() < INITIAL_SUGGESTIONS_COUNT) {
                    for (Tag t : mSeriesTags) {
                        if (!t.isFeatured()) {
                            Alog.v(TAG, "setSuggestionsFromTags: not featured: " + t.title);
                            addSuggestions(new ArrayList<>(Arrays.asList(new Suggestion(t.title,  t.shortTitle))));
                            if (mSuggestions.size() >= INITIAL_SUGGESTIONS_COUNT) {
                                break;
                            }
                        }
                    }
                }
                mBaseSuggestionsCount = mSuggestions.size();
            }
        }
    }

    /**
     * False when no tags have been parsed yet.
     */
    public boolean tagsContainsChannel(Channel channel) {
        if (mSeriesTags != null) {
            for (Tag t : mSeriesTags) {
                if (t.matchesChannel(channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface Listener {

        /**
         * Called after cached suggestions are merged and the adapter refreshed.
         */
        void onUpdate();
    }
}
