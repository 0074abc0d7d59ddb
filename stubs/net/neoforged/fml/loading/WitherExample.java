// Part of the stand-in: the example the README's start command runs. It does the host's remaining
// part: places a wither beside the player as the game does when a player builds one, runs the
// given number of ticks and prints what happened.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import velvetro.tkvm_wither.attacks.AbstractWitherAttack;
import velvetro.tkvm_wither.config.ModConfig;
import velvetro.tkvm_wither.util.IWitherData;

public class WitherExample {
    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 600;
        StandInHost host = StandInHost.start(Path.of("."));
        System.out.println("Loaded mod " + host.modId + ": config witherMaxHealth=" + ModConfig.WITHER_MAX_HEALTH.get()
                + ", " + count(BuiltInRegistries.ENTITY_TYPE.entries(), host.modId) + " entity types, "
                + count(BuiltInRegistries.SOUND_EVENT.entries(), host.modId) + " sounds, "
                + NetworkRegistry.PLAY_TO_CLIENT.size() + " payloads, " + host.subscribers.size() + " event subscribers");

        // A sturdy player, so the fight lasts the run.
        host.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        host.player.setHealth(1000.0F);

        WitherBoss wither = EntityType.WITHER.create(host.level);
        // The wither is set at a fixed spot on the floor with no skull-and-soul-sand pattern
        // built, whereas the game places it where the pattern stood and clears those blocks.
        wither.moveTo(8.5, StandInHost.FLOOR_Y + 1, 8.5, 0.0F, 0.0F);
        wither.makeInvulnerable();
        host.level.addFreshEntity(wither);
        System.out.println("Placed a wither at " + wither.position() + ", spawn countdown " + wither.getInvulnerableTicks() + " ticks");

        IWitherData data = (IWitherData) wither;
        AbstractWitherAttack lastAttack = null;
        for (int t = 1; t <= ticks; t++) {
            host.tick();
            AbstractWitherAttack attack = data.tkvm$getCurrentAttack();
            if (attack != null && attack != lastAttack) {
                System.out.println("tick " + t + ": " + attack.getClass().getSimpleName() + " (wither at " + wither.position() + ")");
            }
            lastAttack = attack;
            if (wither.isRemoved()) {
                System.out.println("tick " + t + ": the wither is gone (" + wither.getRemovalReason() + ")");
                break;
            }
        }

        Map<String, Integer> payloads = new TreeMap<>();
        for (CustomPacketPayload p : host.player.receivedPayloads) payloads.merge(p.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("Wither: health " + wither.getHealth() + "/" + wither.getMaxHealth() + ", at " + wither.position()
                + ", glowing " + wither.hasGlowingTag() + ", tags " + wither.getTags());
        System.out.println("Player: health " + host.player.getHealth() + "/" + host.player.getMaxHealth() + ", damage taken "
                + (host.player.getMaxHealth() - host.player.getHealth()));
        System.out.println("Day time " + host.level.getDayTime() + ", explosions " + host.level.explosions.size()
                + ", blocks broken " + host.level.blocksBroken);
        System.out.println("Payloads received: " + payloads);
        System.out.println("Sounds: " + host.level.soundCounts);
        System.out.println("Server particles: " + host.level.particleCounts);
        System.out.println("Client particles: " + host.minecraft.level.particleCounts);
    }

    private static long count(Map<net.minecraft.resources.ResourceLocation, ?> entries, String namespace) {
        return entries.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }
}
