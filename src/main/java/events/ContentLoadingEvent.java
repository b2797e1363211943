package events;

/**
 * Posted on MuseumApplication.eventBus when the content cannot be loaded for lack of a network.
 */
public class ContentLoadingEvent {
}
