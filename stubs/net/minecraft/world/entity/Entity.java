/** Stand-in for Minecraft's Entity (not the real class): position, motion with block collision, blocks stood in, rotation, level, ticking, riding and removal. */
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import org.jspecify.annotations.Nullable;

/** Anything that moves in a level: the level holds it and calls tick() each game tick. */
public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    protected boolean onGround;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    /** Whether the entity's state should be sent to watchers on the next tick. */
    public boolean needsSync;
    /** Whether the entity keeps blocks from being placed into its box. */
    public boolean blocksBuilding;
    public int tickCount;
    public double fallDistance;
    private int remainingFireTicks;
    private @Nullable RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    private @Nullable Component customName;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /** Declares the synced values (with defaults) this entity keeps. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /** Writes position, motion, rotation, flags and tags, then the entity's own data. */
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(position.x, position.y, position.z));
        output.store("Motion", Codec.DOUBLE.listOf(), List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        // Written as text here; Minecraft stores the UUID as an array of four ints.
        output.putString("UUID", uuid.toString());
        output.putShort("Fire", (short) remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        if (noGravity) {
            output.putBoolean("NoGravity", true);
        }
        if (silent) {
            output.putBoolean("Silent", true);
        }
        if (!tags.isEmpty()) {
            output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        }
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote. */
    public void load(ValueInput input) {
        input.read("Pos", Codec.DOUBLE.listOf()).filter(l -> l.size() == 3).ifPresent(l -> setPos(l.get(0), l.get(1), l.get(2)));
        input.read("Motion", Codec.DOUBLE.listOf()).filter(l -> l.size() == 3)
                .ifPresent(l -> setDeltaMovement(l.get(0), l.get(1), l.get(2)));
        input.read("Rotation", Codec.FLOAT.listOf()).filter(l -> l.size() == 2).ifPresent(l -> {
            setYRot(l.get(0));
            setXRot(l.get(1));
        });
        input.getString("UUID").ifPresent(text -> uuid = UUID.fromString(text));
        remainingFireTicks = input.getShortOr("Fire", (short) 0);
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        silent = input.getBooleanOr("Silent", false);
        tags.clear();
        input.read("Tags", Codec.STRING.listOf()).ifPresent(tags::addAll);
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    // Identity and level

    public EntityType<?> getType() {
        return type;
    }

    /** The type as a registry holder (for tag checks). */
    public Holder<EntityType<?>> typeHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type);
    }

    public Level level() {
        return level;
    }

    /** Moves this entity to another level object (the level's own call). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public @Nullable MinecraftServer getServer() {
        return level instanceof ServerLevel server ? server.getServer() : null;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** The synced values of this entity. */
    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    // Position and motion

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity without interpolation, setting its previous position too. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** The interpolated position between the last tick and this one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y),
                Mth.lerp(partialTick, zo, position.z));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hurtMarked = true;
    }

    public void push(Vec3 motion) {
        push(motion.x, motion.y, motion.z);
    }

    /**
     * Moves by the given amount, as far as {@link #collide} allows: a blocked axis stops that part of the velocity, a
     * blocked fall puts the entity on the ground; then every block its box stands in gets {@code entityInside}.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        // Unlike Minecraft, collide ignores maxUpStep and other entities' collision boxes, so
        // nothing steps up onto blocks or rests on boats.
        Vec3 moved = collide(movement);
        if (moved.lengthSqr() != 0.0) {
            setPos(position.add(moved));
        }
        boolean blockedX = moved.x != movement.x;
        boolean blockedZ = moved.z != movement.z;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = moved.y != movement.y;
        setOnGroundWithMovement(verticalCollision && movement.y < 0.0, moved);
        doCheckFallDamage(moved.x, moved.y, moved.z, onGround);
        if (horizontalCollision) {
            Vec3 v = deltaMovement;
            setDeltaMovement(blockedX ? 0.0 : v.x, v.y, blockedZ ? 0.0 : v.z);
        }
        if (verticalCollision) {
            // Always stops vertical motion; Minecraft leaves this to the block landed on, so slime
            // blocks and beds bounce.
            setDeltaMovement(deltaMovement.multiply(1.0, 0.0, 1.0));
        }
        checkInsideBlocks();
    }

    /**
     * The part of a movement the entity can make against the collision shapes of the blocks around it: y first, then
     * x, then z, each cut short at the first box in the way.
     */
    private Vec3 collide(Vec3 movement) {
        AABB box = bb;
        List<AABB> solids = collisionBoxes(box.expandTowards(movement));
        double dy = movement.y;
        for (AABB solid : solids) {
            if (overlap(solid.minX, solid.maxX, box.minX, box.maxX) && overlap(solid.minZ, solid.maxZ, box.minZ, box.maxZ)) {
                dy = clip(dy, box.minY, box.maxY, solid.minY, solid.maxY);
            }
        }
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x;
        for (AABB solid : solids) {
            if (overlap(solid.minY, solid.maxY, box.minY, box.maxY) && overlap(solid.minZ, solid.maxZ, box.minZ, box.maxZ)) {
                dx = clip(dx, box.minX, box.maxX, solid.minX, solid.maxX);
            }
        }
        // X always moves before z here; Minecraft moves along the larger horizontal component
        // first, after y.
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB solid : solids) {
            if (overlap(solid.minX, solid.maxX, box.minX, box.maxX) && overlap(solid.minY, solid.maxY, box.minY, box.maxY)) {
                dz = clip(dz, box.minZ, box.maxZ, solid.minZ, solid.maxZ);
            }
        }
        return new Vec3(dx, dy, dz);
    }

    /** Whether two spans overlap by more than a hair (a box resting on another does not overlap it). */
    private static boolean overlap(double min, double max, double otherMin, double otherMax) {
        return max - Shapes.EPSILON > otherMin && min + Shapes.EPSILON < otherMax;
    }

    /** How far a box spanning min..max may move by delta along one axis before it meets a solid spanning from..to. */
    private static double clip(double delta, double min, double max, double from, double to) {
        if (delta > 0.0 && from >= max - Shapes.EPSILON) {
            return Math.min(delta, from - max);
        }
        if (delta < 0.0 && to <= min + Shapes.EPSILON) {
            return Math.max(delta, to - min);
        }
        return delta;
    }

    /** The collision boxes (in world space) of the blocks that the area touches. */
    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        CollisionContext context = CollisionContext.of(this);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1.0, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            BlockState state = level.getBlockState(p);
            if (!state.isAir()) {
                for (AABB part : state.getCollisionShape(level, p, context).move(p).toAabbs()) {
                    if (part.intersects(area)) {
                        out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /** Calls {@code entityInside} on every block whose inside shape the entity's box (a hair smaller) overlaps. */
    protected void checkInsideBlocks() {
        AABB box = bb.deflate(1.0E-5);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (isRemoved()) {
                return;
            }
            BlockState state = level.getBlockState(p);
            if (state.isAir()) {
                continue;
            }
            BlockPos at = p.immutable();
            for (AABB part : state.getEntityInsideCollisionShape(level, at, this).move(at).toAabbs()) {
                if (part.intersects(box)) {
                    // The NOOP applier drops any effect a block hands it; Minecraft collects these
                    // and applies them after the move.
                    state.entityInside(level, at, this, InsideBlockEffectApplier.NOOP, true);
                    break;
                }
            }
        }
    }

    /** The friction of the block under the entity's feet (0.6 for most blocks). */
    protected float getBlockFrictionBelow() {
        return level.getBlockState(BlockPos.containing(position.x, position.y - 0.5000001, position.z)).getBlock()
                .getFriction();
    }

    /** Whether the client decides this entity's movement (players). */
    public boolean isClientAuthoritative() {
        return false;
    }

    /** The movement last known for the entity. */
    public Vec3 getKnownMovement() {
        return deltaMovement;
    }

    /** How high the entity steps up without jumping. */
    public float maxUpStep() {
        return 0.0F;
    }

    public void setOnGroundWithMovement(boolean onGround, Vec3 movement) {
        setOnGround(onGround);
    }

    /** Accumulates fall distance while falling and clears it on landing. */
    public void doCheckFallDamage(double dx, double dy, double dz, boolean onGround) {
        if (onGround) {
            // Landing only clears the distance; Minecraft first calls fallOn on the block landed
            // on, which deals the fall damage.
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= dy;
        }
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    // Size

    public AABB getBoundingBox() {
        return bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = dimensions.makeBoundingBox(position);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 pos = getPosition(partialTick);
        return new Vec3(pos.x, pos.y + getEyeHeight(), pos.z);
    }

    // Rotation

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** The pitch interpolated between the last tick and this one. */
    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    /** The yaw interpolated between the last tick and this one. */
    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public void setXRot(float xRot) {
        // A NaN pitch is kept here; Minecraft ignores non-finite rotations.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    /** The unit vector for a pitch and yaw in degrees. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // Here partialTick is ignored; Minecraft builds this from the interpolated pitch and yaw.
        return getLookAngle();
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    // Distances

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // Ticking and removal

    /** One game tick. */
    public void tick() {
        baseTick();
    }

    /** The common part of a tick: ages the entity, remembers the previous position and burns fire ticks. */
    public void baseTick() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fire only counts down here; Minecraft also deals fire damage every 20 ticks and puts it
        // out in water or rain.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** Removes the entity from the game for the reason. */
    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (reason.shouldDestroy()) {
                ejectPassengers();
                stopRiding();
            }
            onRemoval(reason);
        }
    }

    /** Called once when removed. */
    public void onRemoval(RemovalReason reason) {
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    // Interaction flags

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    /** Whether this entity collides with the other when moving. */
    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other);
    }

    private boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    /** True when an attack on this entity should do nothing. */
    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        double size = bb.getSize() * 64.0;
        return distanceSquared < size * size;
    }

    /** Damage on the server; plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Damage through the level this entity is in, when on the server. */
    public final void hurt(DamageSource source, float amount) {
        if (level instanceof ServerLevel server) {
            hurtServer(server, source, amount);
        }
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    /** Makes the entity invulnerable to everything but creative players and the void. */
    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Whether the source cannot hurt this entity (invulnerable, or already removed). */
    public boolean isInvulnerableToBase(DamageSource source) {
        // Unlike Minecraft, no source bypasses invulnerability here (not even the void), and fire
        // or fall immunity is not checked.
        return isRemoved() || invulnerable && !source.isCreativePlayer();
    }

    /** Called on the killer when this entity killed another. */
    public void awardKillScore(Entity victim, DamageSource source) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // Flags

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /** Sets sneaking, as the player's input does. */
    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Whether this side runs the entity's own movement and AI: the server's. */
    public boolean isEffectiveAi() {
        return !level.isClientSide();
    }

    public boolean isInWater() {
        // Always false here; Minecraft derives it from the fluids the box touches.
        return false;
    }

    public boolean isInLava() {
        // Always false here; Minecraft checks the fluids the box touches for lava.
        return false;
    }

    /** Whether the viewer cannot see this entity. */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player viewer) {
        return invisible && !viewer.isSpectator();
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    // Names and tags

    public Set<String> getTags() {
        return tags;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    /** The custom name, else the type's name. */
    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    // Sound and events: nothing is played

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    // Riding

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** Mounts the vehicle; true if it worked. */
    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Unlike Minecraft, this does not refuse a vehicle that already rides this entity,
        // directly or through other vehicles.
        if (vehicle == this.vehicle || vehicle == this || !force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    /** A passenger's tick, run after its vehicle's: it stands still, ticks, then its vehicle puts it in its seat. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            getVehicle().positionRider(this);
        }
    }

    /** Moves the passenger to its seat. */
    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        // Unlike Minecraft, the passenger's getVehicleAttachmentPoint is not subtracted from the
        // seat position.
        Vec3 at = getPassengerRidingPosition(passenger);
        move.accept(passenger, at.x, at.y, at.z);
    }

    /** Where the passenger sits, in world space. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    /** Where this entity attaches to the vehicle, relative to its own position. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void onPassengerTurned(Entity passenger) {
    }

    /** Why an entity left the game. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    /** Sets a passenger's position. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }
}
