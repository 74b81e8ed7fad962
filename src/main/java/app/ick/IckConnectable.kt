package app.ick

/**
 * Something that attaches itself to the log-capture service once IckServiceManager is bound.
 */
interface IckConnectable {
    fun connect()
}
