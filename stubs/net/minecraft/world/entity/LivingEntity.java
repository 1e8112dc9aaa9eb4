/**
 * Stand-in for Minecraft's LivingEntity (not the real class): health, effects, attributes, equipment, damage, travel
 * with gravity, and death dropping its loot table's items and its experience.
 */
package net.minecraft.world.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A living entity: health and death, effects, attribute modifiers, equipment, hand use and damage. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    private static final int INVULNERABLE_TICKS = 20;
    /** How long a player's hit counts toward a kill that drops experience. */
    private static final int PLAYER_HURT_MEMORY_TICKS = 100;
    /** Game time of the last hurt a player caused, or -1 if none. */
    private long lastHurtByPlayerTime = -1;
    private int damageCooldownTime;
    private float lastHurt;
    protected boolean dead;
    private float speed;
    private @Nullable LivingEntity lastHurtByMob;
    private @Nullable DamageSource lastDamageSource;
    private @Nullable InteractionHand usingHand;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    @Override
    public void saveWithoutId(ValueOutput output) {
        output.putFloat("Health", health);
        output.putFloat("AbsorptionAmount", absorption);
        output.putShort("HurtTime", (short) hurtTime);
        output.putShort("DeathTime", (short) deathTime);
        super.saveWithoutId(output);
    }

    @Override
    public void load(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        absorption = input.getFloatOr("AbsorptionAmount", 0.0F);
        hurtTime = input.getShortOr("HurtTime", (short) 0);
        deathTime = input.getShortOr("DeathTime", (short) 0);
        super.load(input);
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.JUMP_STRENGTH);
    }

    // Health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0.0F, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    /**
     * Takes damage: ignored when invulnerable to it, dead, or refused by Fabric's ALLOW_DAMAGE listeners; within the
     * hurt cooldown only the amount above the last hurt applies; armour and magic absorption reduce it, absorption
     * hearts soak first; death at zero health.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        boolean cooling = damageCooldownTime > INVULNERABLE_TICKS / 2;
        if (cooling && amount <= lastHurt) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        float above = cooling ? amount - lastHurt : amount;
        lastHurt = amount;
        float reduced = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, above));
        float soaked = Math.min(absorption, reduced);
        absorption -= soaked;
        reduced -= soaked;
        lastDamageSource = source;
        // A hit applies no knockback here, unlike Minecraft, which pushes the target away from the
        // attacker.
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        if (source.getEntity() instanceof Player) {
            lastHurtByPlayerTime = level.getGameTime();
        }
        if (!cooling) {
            damageCooldownTime = INVULNERABLE_TICKS;
            hurtTime = hurtDuration;
        }
        setHealth(getHealth() - reduced);
        if (isDeadOrDying()) {
            // Fabric's ALLOW_DEATH and AFTER_DEATH events are not fired in this stub, unlike the
            // game with Fabric API loaded.
            die(source);
        }
        return true;
    }

    /** Armour lowers damage by 4% per armour point, up to 80%. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Ignores armour toughness and the size of the hit, unlike Minecraft, where a larger hit
        // weakens armour down to a fifth of its points and toughness offsets that.
        return amount * (1.0F - Math.min(20.0F, getArmorValue()) / 25.0F);
    }

    /** Damage after effects and enchantments (none lower it in the stand-in). */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        return amount;
    }

    /** Whether the damage cannot hurt this entity. */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    /** Called once at zero health: credits the killer and, on the server, drops the death loot. */
    public void die(DamageSource source) {
        if (!dead) {
            dead = true;
            setPose(Pose.DYING);
            Entity killer = source.getEntity();
            if (killer != null) {
                killer.awardKillScore(this, source);
            }
            if (level() instanceof ServerLevel server) {
                dropAllDeathLoot(server, source);
            }
        }
    }

    /** Drops the loot table's items, then the experience if a player hit this entity lately. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropFromLootTable(level, source);
        // No game rule is consulted here, unlike Minecraft, which skips mob loot when its mob-loot
        // rule is off.
        if (lastHurtByPlayerTime >= 0 && level.getGameTime() - lastHurtByPlayerTime < PLAYER_HURT_MEMORY_TICKS) {
            dropExperience(level, source.getEntity());
        }
    }

    /**
     * Drops the items of the type's loot table, the data pack's data/NS/loot_table/entities/PATH.json (none if there
     * is no such file): each pool rolls its constant number of rolls, each roll picks one entry by weight, and a
     * minecraft:item entry drops one of its item. Conditions and functions are not evaluated.
     */
    protected void dropFromLootTable(ServerLevel level, DamageSource source) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        Optional<Resource> file = id == null ? Optional.empty() : level.getServer().getResourceManager()
                .getResource(id.withPath(path -> "loot_table/entities/" + path + ".json"));
        if (file.isEmpty()) {
            return;
        }
        try (Reader reader = file.get().openAsReader()) {
            JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement pool : table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray()) {
                // Only a plain number works for rolls here; Minecraft also accepts number
                // providers such as uniform ranges, which this line cannot read as a float.
                int rolls = Math.round(pool.getAsJsonObject().get("rolls").getAsFloat());
                for (int i = 0; i < rolls; i++) {
                    JsonObject entry = pickEntry(level, pool.getAsJsonObject());
                    if (entry != null && entry.get("type").getAsString().equals("minecraft:item")) {
                        Identifier item = Identifier.parse(entry.get("name").getAsString());
                        spawnAtLocation(level, new ItemStack(BuiltInRegistries.ITEM.getValue(item)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One of the pool's entries, chosen at random in proportion to their weights (1 when unset). */
    private static @Nullable JsonObject pickEntry(ServerLevel level, JsonObject pool) {
        int total = 0;
        for (JsonElement entry : pool.getAsJsonArray("entries")) {
            total += weight(entry.getAsJsonObject());
        }
        if (total <= 0) {
            return null;
        }
        int pick = level.getRandom().nextInt(total);
        for (JsonElement entry : pool.getAsJsonArray("entries")) {
            pick -= weight(entry.getAsJsonObject());
            if (pick < 0) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /** Drops the experience reward as orbs where the entity stands. */
    protected void dropExperience(ServerLevel level, @Nullable Entity killer) {
        ExperienceOrb.award(level, position(), getExperienceReward(level, killer));
    }

    /** The experience this entity drops when killed by the entity. */
    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return getBaseExperienceReward(level);
    }

    /** The experience this kind of entity is worth (none for a plain living entity). */
    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    /** Counts the death animation and removes the entity after 20 ticks. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (damageCooldownTime > 0) {
            damageCooldownTime--;
        }
        if (isDeadOrDying() && level() instanceof ServerLevel) {
            tickDeath();
        }
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            tickEffects(server);
        }
        if (isUsingItem()) {
            updateUsingItem();
        }
        aiStep();
    }

    /** Leaves the vehicle; on the server the rider is then put where the vehicle lets it off. */
    @Override
    public void removeVehicle() {
        Entity old = getVehicle();
        super.removeVehicle();
        if (old != null && !level().isClientSide()) {
            Vec3 at = old.getDismountLocationForPassenger(this);
            teleportTo(at.x, at.y, at.z);
        }
    }

    /** Movement and AI step of a tick: the entity travels only where its AI is effective. */
    public void aiStep() {
        if (!isEffectiveAi()) {
            return;
        }
        travel();
    }

    /**
     * A tick of movement through the air (not while riding): the entity moves by its velocity, then gravity pulls it
     * down and the air slows it (0.98 vertically); horizontally it keeps 0.91 of its speed in the air, and the ground's
     * friction times 0.91 on the ground.
     */
    protected void travel() {
        if (isPassenger()) {
            return;
        }
        // Movement input and speed are ignored here, so only the existing velocity moves the
        // entity, unlike Minecraft.
        double keep = onGround() ? getBlockFrictionBelow() * 0.91 : 0.91;
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * keep, (v.y - getGravity()) * 0.98, v.z * keep);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    // Effects

    private void tickEffects(ServerLevel level) {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (!instance.tickServer(level, this)) {
                removeEffect(instance.getEffect());
            }
        }
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds or strengthens an effect; its attribute modifiers apply while it lasts. */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            MobEffectInstance copy = new MobEffectInstance(instance);
            activeEffects.put(instance.getEffect(), copy);
            instance.getEffect().value().onEffectStarted(this, copy.getAmplifier());
            instance.getEffect().value().addAttributeModifiers(this, copy.getAmplifier());
            return true;
        }
        if (current.update(instance)) {
            instance.getEffect().value().addAttributeModifiers(this, current.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        // Accepts every effect in this stub; Minecraft refuses some effects depending on the
        // entity type's tags.
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.value().removeAttributeModifiers(this);
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Attributes

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    /** The size factor of the entity (always 1 in the stand-in). */
    public float getScale() {
        return 1.0F;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Pushes away from the given direction, weakened by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
        hurtMarked = true;
    }

    // Equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Puts the stack in the slot; worn armour adds its defense, toughness and knockback resistance as modifiers. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        updateArmorModifiers(slot, stack);
        equipment.put(slot, stack);
    }

    /** Replaces the slot's armour modifiers with those of the new stack. */
    protected void updateArmorModifiers(EquipmentSlot slot, ItemStack stack) {
        Identifier id = Identifier.withDefaultNamespace("armor." + slot.name().toLowerCase(java.util.Locale.ROOT));
        for (Holder<Attribute> attribute : List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE)) {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(id);
            }
        }
        if (stack.isEmpty()) {
            return;
        }
        ArmorMaterial material = stack.getItem().getArmorMaterial();
        ArmorType type = stack.getItem().getArmorType();
        if (material == null || type == null || type.getSlot() != slot) {
            return;
        }
        addArmorModifier(Attributes.ARMOR, id, material.defense().getOrDefault(type, 0));
        addArmorModifier(Attributes.ARMOR_TOUGHNESS, id, material.toughness());
        addArmorModifier(Attributes.KNOCKBACK_RESISTANCE, id, material.knockbackResistance());
    }

    private void addArmorModifier(Holder<Attribute> attribute, Identifier id, double amount) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance != null && amount != 0.0) {
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand.asEquipmentSlot());
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand.asEquipmentSlot(), stack);
    }

    public HumanoidArm getMainArm() {
        // Always the right arm here; in Minecraft, mobs and players follow their left-handed
        // setting.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /**
     * sendToSwingingEntity is ignored and nothing goes to clients, unlike Minecraft, which sends
     * the swing animation.
     */
    public void swing(InteractionHand hand, boolean sendToSwingingEntity) {
        swinging = true;
        swingingArm = hand;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean sendToSwingingEntity) {
        swing(hand, sendToSwingingEntity);
    }

    /** Starts using the item in the hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usingHand = hand;
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    /**
     * One tick of use, on the stack now in the hand while it is the same item (use stops when another is held): the
     * item's onUseTick, then finishUsingItem when the duration runs out.
     */
    private void updateUsingItem() {
        if (!ItemStack.isSameItem(useItem, getItemInHand(usingHand))) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usingHand);
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (isUsingItem() && --useItemRemaining <= 0) {
            ItemStack stack = useItem;
            InteractionHand hand = usingHand;
            stopUsingItem();
            setItemInHand(hand, stack.getItem().finishUsingItem(stack, level(), this));
        }
    }

    /** Ends a use early, letting the item react. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            ItemStack stack = useItem;
            int left = useItemRemaining;
            stopUsingItem();
            stack.getItem().releaseUsing(stack, level(), this, left);
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usingHand = null;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public @Nullable InteractionHand getUsedItemHand() {
        return usingHand;
    }

    // Misc state

    public boolean isFallFlying() {
        // Always false in this stub; Minecraft reads the entity's gliding flag and its sleeping
        // position.
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    /** Pushes the other entity away from this one (a small shove along the line between them). */
    protected void doPush(Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            other.push(dx / d * 0.05, 0.0, dz / d * 0.05);
        }
    }

    /** Whether nothing blocks the straight line between the eyes (the stand-in has no block occlusion). */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level();
    }

    /** Drops the stack at this entity's feet as an item entity. */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(entity);
        return entity;
    }
}
