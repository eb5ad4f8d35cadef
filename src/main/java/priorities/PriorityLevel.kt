/*
 * Lists three priority levels, whose ordinal order is DEFAULT, VERY_LOW, HIGHEST.
 */
package priorities

enum class PriorityLevel { DEFAULT, VERY_LOW, HIGHEST }
