/*
 * Holds one View reference that cannot be reassigned.
 */
package viewrefs

import android.view.View

class ViewRef(val view: View)
