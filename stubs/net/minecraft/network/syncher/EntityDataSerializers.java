// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte);
    /**
     * Writes a fixed four bytes, where the game writes a VarInt.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
}
