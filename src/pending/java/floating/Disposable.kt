/*
 * Declares one dispose method, with F bounded by FloatingHelper.
 */
package floating

import helper.FloatingHelper

interface Disposable<F : FloatingHelper> {
    fun dispose()
}
