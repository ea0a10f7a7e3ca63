package app.measurement;

/**
 * Stand-in for the Play-services measurement event listener (OnEventListener), under the name the
 * app's callers use. The callers register one and call nothing on it.
 */
public interface EventCallback {
}
