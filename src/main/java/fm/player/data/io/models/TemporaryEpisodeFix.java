/*
 * Keys an episode by url, title and seriesId, and carries an optional resolved Episode that plays
 * no part in equality or hashing, so instances can serve as map or set keys.
 */
package fm.player.data.io.models;

public class TemporaryEpisodeFix {

	public String url;
	public String title;
	public String seriesId;
	public Episode episode;

	public TemporaryEpisodeFix(String url, String title, String seriesId) {
		this.url = url;
		this.title = title;
		this.seriesId = seriesId;
	}

	/**
	 * Equal only when all three fields here are non-null and each equals the matching field of o.
	 * A null field on this side makes the result false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TemporaryEpisodeFix)) {
			return false;
		}
		if (url == null || !url.equals(((TemporaryEpisodeFix) o).url)) {
			return false;
		}
		if (title == null || !title.equals(((TemporaryEpisodeFix) o).title)) {
			return false;
		}
		if (seriesId == null || !seriesId.equals(((TemporaryEpisodeFix) o).seriesId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Concatenates the three fields, with null appearing as "null". Example: url "u", title
		// "t", seriesId "s" hashes "uts".
		return (url + title + seriesId).hashCode();
	}
}
