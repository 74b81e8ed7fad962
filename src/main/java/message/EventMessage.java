/*
 * Pairs an integer type with any payload object and gives the pair value equality. Two messages
 * are equal when their types match and their payloads are equal by Objects.equals, null payloads
 * included, and hashCode mixes the same two fields.
 */
package message;

import java.util.Objects;

public final class EventMessage {

    public int type;
    public Object message;

    public EventMessage(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        EventMessage that = (EventMessage) object;
        return type == that.type && Objects.equals(message, that.message);
    }

    @Override
    public String toString() {
        return "EventMessage{" + "mType=" + type + ", mMessage=" + message + '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(type,message);
    }
}
