// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Values defined by an entity, each marked dirty when set so the server can send the changes to
 * the client, which writes them into its copy.
 */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) { this.items = items; }

    /** Ids are unique across all classes here, so a value defined by a mixin never meets another's. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner class is ignored and every id comes from one global counter, unlike the game,
        // which numbers ids per class hierarchy and throws once an id passes 254.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return ((DataItem<T>) item(accessor)).value; }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = (DataItem<T>) item(accessor);
        // Unlike the game, no onSyncedDataUpdated call reaches the entity here, and a null value
        // throws on equals.
        if (!value.equals(item.value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    private DataItem<?> item(EntityDataAccessor<?> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Data value id " + accessor.id() + " was never defined");
        return item;
    }

    /** The changed values, serialized, and clears their dirty marks. */
    public List<DataValue> packDirty() {
        List<DataValue> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) {
                out.add(item.pack());
                item.dirty = false;
            }
        }
        return out;
    }

    public List<DataValue> packAll() {
        List<DataValue> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) out.add(item.pack());
        return out;
    }

    public void assignValues(List<DataValue> values) {
        for (DataValue v : values) {
            DataItem<?> item = items.get(v.id());
            if (item != null) item.unpack(v.bytes());
        }
    }

    public record DataValue(int id, byte[] bytes) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue pack() {
            FriendlyByteBuf buf = FriendlyByteBuf.empty();
            accessor.serializer().writer().accept(buf, value);
            byte[] bytes = new byte[buf.readableBytes()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = buf.readByte();
            return new DataValue(accessor.id(), bytes);
        }

        void unpack(byte[] bytes) {
            value = accessor.serializer().reader().apply(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
        }
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        /**
         * The entity is dropped, so no update callback can reach it.
         */
        public Builder(Object entity) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.put(accessor.id(), new DataItem<>(accessor, value)) != null) throw new IllegalArgumentException("Duplicate id " + accessor.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(items); }
    }
}
