package app.empty;

/**
 * Empty placeholder class.
 */
class EmptyPlaceholder {
}
