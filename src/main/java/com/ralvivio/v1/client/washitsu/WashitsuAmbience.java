/*
 * Drives client-side ambience for incense burners, shishi-odoshi and iron wind chimes, all in
 * static state hooked up by init. Burners are added when CeladonKoroBlock reports them sighted and
 * are kept in a map keyed by packed position; each end-of-tick pass drops unloaded, distant or
 * unlit ones, re-probes the ceiling every 20 ticks, emits smoke on beat ticks and schedules
 * incense sounds. Shishi-odoshi and chime block entities enter identity sets through load and
 * unload events; each tick replays the shishi cycle phases since the last handled tick and sounds
 * chimes that have newly rung. Switching levels clears the burner map.
 */
package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.ShishiOdoshiCycle;
import com.ralvivio.v1.washitsu.block.BambooIkebanaBlock;
import com.ralvivio.v1.washitsu.block.CeladonKoroBlock;
import com.ralvivio.v1.washitsu.block.ShishiOdoshiBlock;
import com.ralvivio.v1.washitsu.garden.FurinSway;
import com.ralvivio.v1.washitsu.garden.IronFurinBlockEntity;
import com.ralvivio.v1.washitsu.garden.ShishiOdoshiBlockEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * 和室の環境演出(クライアント側)。
 *
 * <ul>
 * <li><b>青磁の香炉</b>: 灯っている間、拍ごとに線香の煙を上げ、ときどき香の音を鳴らす。煙は真上の天井で止まる。</li>
 * <li><b>鹿威し</b>: 周期に合わせて水の流れ込み・こぼれ・打音を鳴らし、水のパーティクルを出す。</li>
 * <li><b>鉄風鈴</b>: 新しく鳴った分だけ音を鳴らす。</li>
 * </ul>
 */
public final class WashitsuAmbience {

    /** これより遠い香炉は忘れる。 */
    public static final double FORGET_DISTANCE = 48.0;
    /** 香炉の音が聞こえる距離。 */
    public static final double HEAR_DISTANCE = 16.0;
    /** 鹿威しの音が聞こえる距離。 */
    public static final double SHISHI_HEAR_DISTANCE = 24.0;
    /** 鹿威しの水のパーティクルを出す距離。 */
    public static final double SHISHI_WATER_DISTANCE = 32.0;
    /** 鉄風鈴の音が聞こえる距離。 */
    public static final double FURIN_HEAR_DISTANCE = 20.0;
    /** 天井を調べ直す間隔(tick)。 */
    public static final int CEILING_TICKS = 20;

    /** 香の音の間隔(tick)。 */
    public static final int SOUND_MIN = 400;
    public static final int SOUND_MAX = 800;
    /** 香炉を見つけてから最初の音までの間隔(tick)。 */
    public static final int FIRST_SOUND_MIN = 20;
    public static final int FIRST_SOUND_MAX = 100;

    /** 煙柱の半幅(ブロック単位)。 */
    static final double COLUMN = 0.2;

    /**
     * Per-burner state, created once per sighting and reused until the burner is dropped.
     */
    private static final class Koro {

        final BlockPos pos;
        /**
         * The last game tick whose smoke was handled, so no tick emits twice.
         */
        long lastTick;
        // 次に香の音を鳴らす tick
        long nextSound;
        /**
         * Counts sound slots that have passed, heard or not, and seeds both the next gap and the
         * pitch.
         */
        long sounds;
        // 煙が上がれる高さ(真上の天井まで)
        double limit;
        long ceilingAt;

        Koro(BlockPos pos, long now) {
            this.pos = pos;
            this.lastTick = now;
            // 最初の音は 20–100 tick 後
            this.nextSound = now + ClientCycles.gap(pos.asLong(), -1, FIRST_SOUND_MIN, FIRST_SOUND_MAX);
            // A provisional 3-block rise, used only until the first ceiling probe.
            this.limit = 3.0;
            // Backdated by CEILING_TICKS so the first koros pass probes the ceiling at once.
            this.ceilingAt = now - CEILING_TICKS;
        }
    }

    /** 見つかった香炉(位置の long 値で引く)。 */
    private static final Map<Long, Koro> KORO = new HashMap<>();
    /** 索引が指している世界。世界が替われば索引を捨てる。 */
    private static @Nullable ClientLevel tracked;
    /** 上げた煙の総数。 */
    private static long puffs;
    /** 鳴らした香の音の総数。 */
    private static long incenseSounds;

    /** ロード中の鹿威し。 */
    private static final Set<ShishiOdoshiBlockEntity> SHISHI
            = Collections.newSetFromMap(new IdentityHashMap<>());
    /** ロード中の鉄風鈴。 */
    private static final Set<IronFurinBlockEntity> FURIN
            = Collections.newSetFromMap(new IdentityHashMap<>());
    /** 鳴らした鹿威しの打音の総数。 */
    private static long strikes;
    /** 鳴らした風鈴の音の総数。 */
    private static long chimes;

    private WashitsuAmbience() {
    }

    public static void init() {
        // init must run once on the client before any of this ambience works.
        CeladonKoroBlock.onSighted(WashitsuAmbience::koroSighted);
        ClientTickEvents.END_CLIENT_TICK.register(WashitsuAmbience::tick);
        // ロード・アンロードに合わせて鹿威しと風鈴の索引を保つ
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            // Two separate checks, not else-if, so one block entity matching both types goes into
            // both sets.
            if (blockEntity instanceof ShishiOdoshiBlockEntity shishi) {
                SHISHI.add(shishi);
            }
            if (blockEntity instanceof IronFurinBlockEntity furin) {
                FURIN.add(furin);
            }
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, level) -> {
            // Removed from both sets without a type check; the identity sets match only the same
            // instance.
            SHISHI.remove(blockEntity);
            FURIN.remove(blockEntity);
        });
    }

    /** 鳴らした鹿威しの打音の総数。 */
    public static long strikes() {
        return strikes;
    }

    /** 鳴らした風鈴の音の総数。 */
    public static long chimes() {
        return chimes;
    }

    /** ロード中の鹿威し・鉄風鈴の数。 */
    public static int gardenPieces() {
        return SHISHI.size() + FURIN.size();
    }

    /** 上げた煙の総数。 */
    public static long puffs() {
        return puffs;
    }

    /** 鳴らした香の音の総数。 */
    public static long incenseSounds() {
        return incenseSounds;
    }

    /** 覚えている香炉の数。 */
    public static int koros() {
        return KORO.size();
    }

    static void koroSighted(Level level, BlockPos pos) {
        // Ignores server levels and any client level that is not the one currently shown.
        if (!(level instanceof ClientLevel world) || world != Minecraft.getInstance().level) {
            return;
        }
        // The first sighting in a new level discards burners from the old one.
        if (tracked != world) {
            KORO.clear();
            tracked = world;
        }
        // A re-sighted burner keeps its existing state; the position is copied with immutable
        // before it is kept as the key's owner.
        KORO.computeIfAbsent(pos.asLong(), key -> new Koro(pos.immutable(), world.getGameTime()));
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        // Also runs when the level becomes null on leaving the world, so stale burners are never
        // kept.
        if (level != tracked) {
            KORO.clear();
            tracked = level;
        }
        // While paused nothing advances, and the one-tick catch-up below prevents a burst on
        // resume.
        if (level == null || client.player == null || client.isPaused()) {
            return;
        }
        Vec3 ear = client.player.getEyePosition();
        if (!KORO.isEmpty()) {
            koros(level, ear);
        }
        shishiOdoshi(level, ear);
        furin(level, ear);
    }

    private static void koros(ClientLevel level, Vec3 ear) {
        long now = level.getGameTime();
        var blinking = KORO.values().iterator();
        while (blinking.hasNext()) {
            Koro koro = blinking.next();
            // Compares squared distances, so 48 blocks becomes 2304.
            if (!level.isLoaded(koro.pos) || koro.pos.distToCenterSqr(ear) > FORGET_DISTANCE * FORGET_DISTANCE) {
                blinking.remove();
                continue;
            }
            BlockState state = level.getBlockState(koro.pos);
            // A broken, replaced or unlit burner is dropped and will only return if sighted again.
            if (!(state.getBlock() instanceof CeladonKoroBlock) || !state.getValue(CeladonKoroBlock.LIT)) {
                blinking.remove();
                continue;
            }

            // 天井は一定間隔ごとに調べ直す(時間が巻き戻ったときも)
            if (now - koro.ceilingAt >= CEILING_TICKS || now < koro.ceilingAt) {
                koro.limit = riseLimit(level, koro.pos);
                koro.ceilingAt = now;
            }

            // 前回処理した tick の次から、さかのぼるのは最大 1 tick まで
            long until = Math.max(koro.lastTick + 1, now - 1);
            for (long t = until; t <= now; t++) {
                // Emits only on ticks that onBeat accepts for this burner's position seed.
                if (ClientCycles.onBeat(t, koro.pos.asLong(), 2)) {
                    emit(level, koro.pos, t, koro.limit);
                }
            }
            koro.lastTick = Math.max(koro.lastTick, now);

            // 香の音 — 遠くても間隔は進める
            if (now >= koro.nextSound) {
                // Outside hearing range the schedule still moves on, so walking up to a burner
                // does not trigger a backlog of sounds.
                if (koro.pos.distToCenterSqr(ear) <= HEAR_DISTANCE * HEAR_DISTANCE) {
                    // Pitch is 0.95 plus a tenth of the unit value; for example, a unit of 0.5
                    // gives 1.0.
                    float note = 0.95F + 0.1F * (float) ClientCycles.unit(koro.pos.asLong(), koro.sounds);
                    level.playLocalSound(koro.pos.getX() + 0.5, koro.pos.getY() + 0.5, koro.pos.getZ() + 0.5,
                            OukaSounds.KORO_INCENSE, SoundSource.AMBIENT,
                            0.6F, note, false);
                    incenseSounds++;
                }
                koro.sounds++;
                koro.nextSound = now + ClientCycles.gap(koro.pos.asLong(), koro.sounds,
                        SOUND_MIN, SOUND_MAX);
            }
        }
    }

    /** ロード中の鹿威しの音と水を、周期の位相に合わせて出す。 */
    private static void shishiOdoshi(ClientLevel level, Vec3 ear) {
        long now = level.getGameTime();
        var iterator = SHISHI.iterator();
        while (iterator.hasNext()) {
            ShishiOdoshiBlockEntity shishi = iterator.next();
            // Drops entities that were removed or that belong to another level.
            if (shishi.isRemoved() || shishi.getLevel() != level) {
                iterator.remove();
                continue;
            }
            BlockPos pos = shishi.getBlockPos();
            BlockState state = shishi.getBlockState();
            double distance = pos.distToCenterSqr(ear);
            // 前回処理した tick の次から、さかのぼるのは最大 1 tick まで。初回は今の tick だけ。
            long heard = shishi.lastHeard();
            // Long.MIN_VALUE marks a shishi-odoshi that has never been handled, so only the
            // current tick is played; otherwise the same one-tick catch-up as the burners applies.
            long since = heard == Long.MIN_VALUE ? now : Math.max(heard + 1, now - 1);
            for (long t = since; t <= now; t++) {
                int phase = ShishiOdoshiCycle.phaseTicks(t, pos.asLong());
                // Trickle, spill and strike are separate tests, so one phase can start more than
                // one sound.
                if (distance <= SHISHI_HEAR_DISTANCE * SHISHI_HEAR_DISTANCE) {
                    if (ShishiOdoshiCycle.fillStarts(phase)) {
                        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                                OukaSounds.SHISHI_ODOSHI_TRICKLE, SoundSource.AMBIENT, 1.0F, 1.0F, false);
                    }
                    if (ShishiOdoshiCycle.spillStarts(phase)) {
                        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                                OukaSounds.SHISHI_ODOSHI_SPILL, SoundSource.AMBIENT, 1.0F, 1.0F, false);
                    }
                    if (ShishiOdoshiCycle.strikes(phase)) {
                        playStrike(level, pos);
                    }
                }
                // 水のパーティクルは音より遠くまで出す
                if (distance <= 1024.0 && state.getBlock() instanceof ShishiOdoshiBlock) {
                    water(level, pos, state.getValue(ShishiOdoshiBlock.FACING), t, phase);
                }
            }
            // The next pass resumes from lastHeard, so each tick's phases are handled once.
            shishi.heardUntil(now);
        }
    }

    /** 鹿威しの打音。 */
    static void playStrike(ClientLevel level, BlockPos pos) {
        // Package-private and counted, so callers outside this loop also add to strikes.
        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                OukaSounds.SHISHI_ODOSHI, SoundSource.AMBIENT, 1.0F, 1.0F, false);
        strikes++;
    }

    /** 溜まる間は筧から落ちる水、こぼれる間は口から落ちる水と水しぶき。 */
    private static void water(ClientLevel level, BlockPos pos, Direction facing,
            long tick, int phase) {
        if (ShishiOdoshiCycle.filling(phase)) {
            // During filling, one drop falls every even tick from the spout inlet, rotated to the
            // block's facing, at 12.75/16 block height.
            if ((tick & 1) == 0) {
                double[] inlet = BambooIkebanaBlock.turn(0.1875, 0.5, facing);
                level.addParticle(ParticleTypes.FALLING_WATER, pos.getX() + inlet[0],
                        pos.getY() + 12.75 / 16.0, pos.getZ() + inlet[1], 0.0, 0.0, 0.0);
            }
            // Returns early, so the spill branch is never reached while filling.
            return;
        }
        // Spill water is shown only from phase 73 onward.
        if (ShishiOdoshiCycle.spilling(phase) && phase >= 73) {
            // mouth gives the spout tip in pixels for the current tilt; dividing by 16 converts to
            // blocks, and the splash sits at a fixed 3/16 height.
            double[] mouth = ShishiOdoshiBlock.mouth(ShishiOdoshiCycle.angle(phase));
            double[] out = BambooIkebanaBlock.turn(mouth[0] / 16.0, 0.5, facing);
            level.addParticle(ParticleTypes.FALLING_WATER, pos.getX() + out[0], pos.getY() + mouth[1] / 16.0,
                    pos.getZ() + out[1], 0.0, 0.0, 0.0);
            level.addParticle(ParticleTypes.SPLASH, pos.getX() + out[0], pos.getY() + 3.0 / 16.0,
                    pos.getZ() + out[1], 0.0, 0.0, 0.0);
        }
    }

    /** 新しく鳴った風鈴のうち、聞こえる距離にあるものを鳴らす。 */
    private static void furin(ClientLevel level, Vec3 ear) {
        var iterator = FURIN.iterator();
        while (iterator.hasNext()) {
            IronFurinBlockEntity furin = iterator.next();
            if (furin.isRemoved() || furin.getLevel() != level) {
                iterator.remove();
                continue;
            }
            // takeChimes runs before the distance test, so it is called each tick for every
            // tracked chime, heard or not.
            long fresh = furin.takeChimes();
            BlockPos pos = furin.getBlockPos();
            if (fresh <= 0 || pos.distToCenterSqr(ear) > FURIN_HEAR_DISTANCE * FURIN_HEAR_DISTANCE) {
                continue;
            }
            // At most one sound per chime per tick, however large fresh is; the pitch comes from
            // the position and the sway's chime count.
            playChime(level, pos, FurinSway.pitch(pos.asLong(), furin.sway().chimes()));
        }
    }

    /** 風鈴の音。 */
    static void playChime(ClientLevel level, BlockPos pos, float pitch) {
        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                OukaSounds.FURIN_CHIME, SoundSource.AMBIENT, 1.0F, pitch, false);
        chimes++;
    }

    /**
     * 煙を一つ上げる。開始角と上がれる高さ({@link #riseLimit})をパーティクルに渡す。
     */
    static void emit(ClientLevel level, BlockPos pos, long born, double limit) {
        // phase0 is fixed per burner (seed 7), so each burner's helix differs while birth ticks
        // advance its start angle.
        double phase0 = ClientCycles.unit(pos.asLong(), 7);
        double angle = IncenseHelix.startAngle(born, phase0);
        // The velocity arguments carry the start angle and the rise limit to the particle rather
        // than a motion.
        level.addParticle(OukaParticles.INCENSE_SMOKE,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                angle, limit, 0.0);
        puffs++;
    }

    /** 香炉の中心から最大 3 ブロック上までで、煙柱を遮る最も低い面までの高さ。 */
    static double riseLimit(ClientLevel level, BlockPos koro) {
        double base = koro.getY() + 0.5;
        double limit = base + 3.0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans the burner's own block and the blocks above it up to the limit. For a burner at y
        // 64, base is 64.5; a slab whose bottom is at 66 over the centre lowers the limit to 66 at
        // dy 2, the loop stops, and the result is 1.5.
        for (int dy = 0; koro.getY() + dy < limit; dy++) {
            cursor.set(koro.getX(), koro.getY() + dy, koro.getZ());
            for (AABB box : level.getBlockState(cursor).getCollisionShape(level, cursor).toAabbs()) {
                double faceY = cursor.getY() + box.minY;
                // 煙の出る高さより上で、煙柱の中心部にかかる面だけが天井になる
                if (faceY >= base - 1e-6 && box.maxX > 0.3 && box.minX < 0.7
                        && box.maxZ > 0.3 && box.minZ < 0.7) {
                    limit = Math.min(limit, faceY);
                }
            }
        }
        return limit - base;
    }

}
