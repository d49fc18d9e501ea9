package fm.player.data.io.models;

/**
 * Base of the models that an API answer can hold under its "type" member. TypeableResourceGsonAdapter
 * reads that member and picks the subclass.
 */
public class TypeableResource {
}
