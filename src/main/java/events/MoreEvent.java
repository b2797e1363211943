package events;

/**
 * Posted on MuseumApplication.eventBus when the more button is pressed.
 */
public class MoreEvent {
}
