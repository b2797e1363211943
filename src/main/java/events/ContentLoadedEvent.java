package events;

/**
 * Posted on MuseumApplication.eventBus when new content has been downloaded and parsed.
 */
public class ContentLoadedEvent {
}
