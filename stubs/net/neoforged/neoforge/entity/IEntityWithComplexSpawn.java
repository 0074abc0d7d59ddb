// Stand-in for NeoForge's class of this name: only the members this mod calls, with plain behaviour.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** Extra spawn data written on the server and read by the client's copy of the entity. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf buffer);
}
