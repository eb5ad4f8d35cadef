package tasks

import app.chat.ChatHolder

/** The frame work [kind] of a holder. */
class FrameTask(@JvmField val holder: ChatHolder, @JvmField val kind: Int)
