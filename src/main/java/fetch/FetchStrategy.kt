/*
 * Declares an empty class that has no state or behaviour.
 */
package fetch

class FetchStrategy
