package lazyinit

typealias ThreadSafety = threading.LazyThreadSafetyMode
