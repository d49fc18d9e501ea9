/*
 * Holds a language with an optional title, short title and lookup that Channel prefers over its
 * own values.
 */
package fm.player.data.io.models;

public class Filter {

    public String language;
    public String title;
    public String shortTitle;
    public String lookup;

    public Filter() {
    }

    public Filter(String language) {
        super();
        this.language = language;
    }

    public Filter(String language, String title, String lookup) {
        super();
        this.language = language;
        this.title = title;
        this.lookup = lookup;
    }

    @Override
    public boolean equals(Object obj) {
        // Only language is compared; two filters with the same language but different titles or
        // lookups are equal.
        return (this.language == null && ((Filter) obj).language == null)
                || (this.language != null && this.language.equals(((Filter) obj).language));
    }

    @Override
    public int hashCode() {
        if (this.language != null) {
            return this.language.hashCode();
        } else {
            // With no language, falls back to Object's identity hash.
            return super.hashCode();
        }
    }
}
