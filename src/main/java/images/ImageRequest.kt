/*
 * Declares two empty classes, a request and a result, without state.
 */
package images

class ImageRequest

class ImageResult
