/*
 * Holds one shared IckActivityResult instance in a nested holder's companion object.
 */
package app.ick

import androidx.activity.result.b_2

class IckActivityResult : b_2() {
    class IckActivityResultHolder {
        companion object {
            @JvmField
            val INSTANCE: IckActivityResult = IckActivityResult()
        }
    }
}
