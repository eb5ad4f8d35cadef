package frames

/** Whoever asks for frame callbacks. */
class FrameClient
