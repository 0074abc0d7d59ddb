// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A block map (air by default, a flat floor laid by the host, then each change on top of it), the
 * entities by id, game and day time, and the game rules. Sounds, particles, explosions and broken
 * blocks are counted in a log the host prints.
 */
public abstract class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private int floorTopY = Integer.MIN_VALUE;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final GameRules gameRules = new GameRules();
    protected long gameTime;
    protected long dayTime;

    public final Map<String, Integer> soundCounts = new TreeMap<>();
    public final Map<String, Integer> particleCounts = new TreeMap<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public int blocksBroken;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DamageSources damageSources() { return damageSources; }
    public GameRules getGameRules() { return gameRules; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public int getMinBuildHeight() { return MIN_Y; }
    public int getMaxBuildHeight() { return MAX_Y; }
    /**
     * Any position within build height counts as loaded. The game also requires the chunk to be
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    public abstract List<? extends Player> players();

    // --- Blocks ---

    /** The host's part: bedrock at the bottom and stone up to topY. */
    public void layFlatFloor(int topY) { this.floorTopY = topY; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos.immutable());
        if (changed != null) return changed;
        if (pos.getY() == MIN_Y && floorTopY >= MIN_Y) return Blocks.BEDROCK;
        return pos.getY() > MIN_Y && pos.getY() <= floorTopY ? Blocks.STONE : Blocks.AIR;
    }

    /**
     * The flags are ignored and no neighbours are updated. True comes back even when the state is
     * unchanged, where the game returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changedBlocks.put(pos.immutable(), state);
        return true;
    }

    public boolean isSolid(BlockPos pos) { return getBlockState(pos).getBlock().hasCollision(); }

    /**
     * dropBlock is ignored, so nothing drops. No break sound or particle event is sent, unlike the
     * game.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        if (getBlockState(pos).isAir()) return false;
        blocksBroken++;
        return setBlock(pos, Blocks.AIR, 3);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** One above the highest solid block in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: any non-air block counts. In the game, the type decides
        // which blocks count.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, MAX_Y - 1, z);
        while (pos.getY() >= MIN_Y) {
            if (!getBlockState(pos).isAir()) return pos.getY() + 1;
            pos.move(0, -1, 0);
        }
        return MIN_Y;
    }

    // --- Entities ---

    @Nullable
    public Entity getEntity(int id) { return entities.get(id); }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /**
     * This always returns true, and an entity with the same id is replaced. The game refuses
     * duplicates and, under NeoForge, posts a join event that can cancel the add.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    /** Advances the clocks and ticks every entity, with NeoForge's tick events around each; cancelling Pre skips it. */
    public void tickEntities() {
        gameTime++;
        dayTime++;
        for (Entity e : getAllEntities()) {
            if (e.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // --- Explosions, sounds and particles ---

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            // BLOCK, TNT and TRIGGER all break blocks here. The game maps TRIGGER to
            // TRIGGER_BLOCK, which breaks none, and lets game rules choose decay for the others.
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, blocks);
        explosions.add(explosion);
        if (!isClientSide) explosion.explode();
        return explosion;
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCounts.merge(sound.getLocation().toString(), 1, Integer::sum);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particleCounts.merge(particle.name(), 1, Integer::sum);
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    /** A numbered world event (sound and particles the client plays), logged by its number. */
    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data) {
        soundCounts.merge("level_event." + type, 1, Integer::sum);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
