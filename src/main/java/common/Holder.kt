package common

/** A lock object tagged with an id. */
class Holder(val id: Int)
