package events;

/**
 * Posted on MuseumApplication.eventBus when the find button is pressed.
 */
public class FindEvent {
}
