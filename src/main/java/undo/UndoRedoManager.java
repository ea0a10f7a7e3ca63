package undo;

/**
 * The undo and redo history that a DrawingView can be given (DrawingView.setUndoRedoManager); no
 * member of it is called yet.
 */
public final class UndoRedoManager {
}
