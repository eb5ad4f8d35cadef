package config

/** Resource values grouped by key (e.g. package), each group a name-to-value map. */
class ResourceMap(val values: Map<String, Map<String, String>>)
