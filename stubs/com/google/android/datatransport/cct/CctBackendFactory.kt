// Stand-in for the data-transport CCT backend factory (created by name through the backend registry).
package com.google.android.datatransport.cct

/**
 * The class is empty, whereas the real factory implements create to build the CCT backend.
 */
class CctBackendFactory
