package app.callback;

/**
 * A panel that takes Back first: isValid is true when it used the press itself (for example to
 * close one of its sub-panels).
 */
public interface Validatable {
    boolean isValid();
}
