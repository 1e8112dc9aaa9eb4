package com.ralvivio.v1.client.sorcery.sight;

import com.ralvivio.v1.client.sorcery.SorceryClientData;
import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.sorcery.sight.SightBracketRule;
import com.ralvivio.v1.sorcery.sight.WeakPointHolder;
import com.ralvivio.v1.sorcery.sight.WeakPoints;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The scan: while the lens is up, fills {@link #TABLE} each tick with the living things the lens
 * may frame, within the keen radius.
 */
final class SightScan {

    private SightScan() {
    }

    /** What the scan hands to the HUD. */
    static final SightTable TABLE = new SightTable();

    private static final double[] SCRATCH = new double[6];

    static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        // A missing player or level clears the table just as a lowered lens does.
        if (player == null || level == null || !SightClient.lensUp(player)) {
            // No stale table is left behind while the lens is down.
            TABLE.clear();
            return;
        }
        TABLE.begin();
        boolean marks = (SightHud.control() & SightHud.CONTROL_MARKS_PLAYERS) != 0;
        // The keen radius: the scan keeps nothing farther than any frame could use.
        double range = SorceryClientData.current().sight().keenRange();
        double reach = range * range;
        double ex = player.getX();
        // The eye height is added to the feet, so distances are measured from the eye.
        double ey = player.getY() + player.getEyeHeight();
        double ez = player.getZ();
        for (Entity entity : level.entitiesForRendering()) {
            // Dead bodies and armour stands are never framed, even with player marking on.
            if (!(entity instanceof LivingEntity body) || !body.isAlive() || body instanceof ArmorStand) {
                continue;
            }
            // With player marking on, every player is kept regardless of distance.
            boolean other = body instanceof Player;
            // This runs before the self check, so with marking on the local player is offered too.
            if (marks && other) {
                offer(body, true, false, ex, ey, ez, reach);
                continue;
            }
            if (body == player || body.isInvisibleTo(player)) {
                continue;
            }
            boolean boss = Targets.isBoss(body);
            // Passing true for the lens, since the scan only runs with the lens up.
            if (!SightBracketRule.shows(true, boss || body instanceof Enemy, other, false)) {
                continue;
            }
            offer(body, false, boss, ex, ey, ez, reach);
        }
    }

    private static void offer(LivingEntity body, boolean target, boolean boss,
                              double ex, double ey, double ez, double reach) {
        AABB box = body.getBoundingBox();
        double cx = (box.minX + box.maxX) * 0.5 - ex;
        double cy = (box.minY + box.maxY) * 0.5 - ey;
        double cz = (box.minZ + box.maxZ) * 0.5 - ez;
        double d2 = cx * cx + cy * cy + cz * cz;
        // A marked player is always kept; everything else only inside the radius.
        if (!target && d2 > reach) {
            return;
        }
        int row = TABLE.offer(body.getId(), d2,
            box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, boss);
        // A full table of nearer bodies gives -1; its weak point is then never looked up.
        if (row < 0) {
            return;
        }
        boolean open = WeakPoints.box(body, SCRATCH);
        boolean owned = body instanceof WeakPointHolder holder && holder.ownsWeakPointDamage();
        TABLE.weak(row, open, owned, SCRATCH);
    }
}
