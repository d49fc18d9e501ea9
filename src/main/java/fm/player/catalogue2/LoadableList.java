/*
 * Three calls, each switching the list to one of its states without data.
 */
package fm.player.catalogue2;

/**
 * A list that shows one of its loading, loading-more or error states until its data arrives.
 */
public interface LoadableList {
    void setLoading();
    void setLoadingMore();
    void setError();
}
