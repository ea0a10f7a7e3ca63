package com.xcsz.core.photo.surface.operation;

/**
 * Stand-in for the com.xcsz.core photo operation type (IOperation): its callers hold operations
 * in lists and cast them to the app's own layer type, so it declares nothing.
 */
public interface IOperation {
}
