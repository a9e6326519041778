package nordelia.telteria.net.service.store.models;

/**
 * A trailer (trial) video of a library channel, read from content/articles/{id}: a content item
 * like any Feed.
 */
public class Topic extends Feed {
}
