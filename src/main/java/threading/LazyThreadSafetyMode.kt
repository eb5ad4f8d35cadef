package threading

typealias LazyThreadSafetyMode = kotlin.LazyThreadSafetyMode
