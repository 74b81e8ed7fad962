/*
 * IntConsumer meant to be driven by an index loop. Each call ignores the index, reads a key string
 * and then a value string from the parcel, and puts the pair into the map. So N calls consume N
 * pairs in parcel order.
 */
package topology;

import android.os.Parcel;

import java.util.Map;
import java.util.function.IntConsumer;

public final class ParcelMapReader implements IntConsumer {
    public final Map map;
    public final Parcel parcel;

    @Override
    public final void accept(int i) {
        this.map.put(this.parcel.readString(), this.parcel.readString());
    }

    public ParcelMapReader(Parcel parcel, Map map) {
        this.parcel = parcel;
        this.map = map;
    }
}
