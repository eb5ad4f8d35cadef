package gif

/** A GIF native-library loader; [mode] picks how it loads (2 the library, 1 the fallback). */
class LibraryLoader(@JvmField val mode: Int)
