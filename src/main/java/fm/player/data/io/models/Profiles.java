/*
 * Typed as Object, so a value of any type can be held.
 */
package fm.player.data.io.models;

/**
 * Links of a series to outside directories; any value counts as present.
 */
public class Profiles {

    public Object itunes;
}
