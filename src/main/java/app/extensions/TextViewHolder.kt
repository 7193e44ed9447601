package app.extensions

/**
 * Receiver of the extension functions in this package: holds the object they act on.
 */
class TextViewHolder<T>(val origin: T)
