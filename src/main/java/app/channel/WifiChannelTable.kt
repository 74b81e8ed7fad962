package app.channel

/**
 * Wi-Fi channel numbers and their centre frequencies in MHz: 2.4 GHz channels 1-13 at
 * 2407 + 5 * channel and channel 14 at 2484; 5 GHz channels 36-165 at 5000 + 5 * channel.
 */
object WifiChannelTable {
    private val channels5g = listOf(36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128,
        132, 136, 140, 144, 149, 153, 157, 161, 165)

    val channelFrequencies: Map<Int, Int> = LinkedHashMap<Int, Int>().apply {
        for (channel in 1..13) {
            put(channel, 2407 + 5 * channel)
        }
        put(14, 2484)
        for (channel in channels5g) {
            put(channel, 5000 + 5 * channel)
        }
    }
}
