/*
 * Holds a package name with its publish and subscribe topic lists, each created empty on first
 * access and mutable.
 */
package app.ability2

class DbsTopicProfile(packageName: String) {
    val mPackageName:String = packageName

    val mPubTopics : ArrayList<String> by lazy {
        ArrayList()
    }

    val mSubTopics : ArrayList<String> by lazy {
        ArrayList()
    }

    override fun toString(): String = "DbsTopicProfile(packageName='$mPackageName', pubTopics=$mPubTopics, subTopics=$mSubTopics)"
}
