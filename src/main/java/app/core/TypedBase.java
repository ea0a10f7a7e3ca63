package app.core;

/**
 * A base class typed by the kind of item it deals with; it declares no members.
 */
public abstract class TypedBase<T> {
}
