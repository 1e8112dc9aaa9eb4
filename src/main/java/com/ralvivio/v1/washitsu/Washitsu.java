/*
 * Runs the washitsu suite's one-time server setup: fire behaviour for the suite's blocks, and the
 * tatami stamina check on the server tick. init should run once at start-up, since each call to
 * TatamiAura.init registers another tick listener.
 */
package com.ralvivio.v1.washitsu;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;

/**
 * Server-side setup for the 和室 suite that is not tied to one block: flammability and the tatami aura.
 */
public final class Washitsu {
    private Washitsu() {
    }

    public static void init() {
        flammability();
        // Hooks TatamiAura into the end of every server tick; it only acts every forty ticks.
        TatamiAura.init();
    }

    private static void flammability() {
        // Fabric's shared registry; each add takes the block and two fire values, and the pairs
        // used here match vanilla's own, so these blocks burn like the vanilla blocks named below.
        FlammableBlockRegistry fire = FlammableBlockRegistry.getDefaultInstance();
        // The mats use 60, 20, the pair vanilla gives hay bales and carpets.
        fire.add(OukaBlocks.IGUSA_TATAMI, 60, 20);
        fire.add(OukaBlocks.CHECKERED_TATAMI, 60, 20);
        // Solid wooden pieces use 5, 20, the pair vanilla gives planks.
        fire.add(OukaBlocks.HINOKI_ENGAWA, 5, 20);
        fire.add(OukaBlocks.SUGI_CEILING_PLANKS, 5, 20);
        fire.add(OukaBlocks.KAMOI_LINTEL, 5, 20);
        fire.add(OukaBlocks.SHIKII_SILL, 5, 20);
        // Paper and cloth pieces use 30, 60, the pair vanilla gives wool.
        fire.add(OukaBlocks.SHOJI_SCREEN, 30, 60);
        fire.add(OukaBlocks.FUSUMA_SCREEN, 30, 60);
        fire.add(OukaBlocks.RANMA_TRANSOM, 5, 20);
        fire.add(OukaBlocks.GOLD_LEAF_BYOBU, 30, 60);
        // Bamboo and other light pieces use 60, 60, the pair vanilla gives bamboo.
        fire.add(OukaBlocks.BAMBOO_SUDARE, 60, 60);
        fire.add(OukaBlocks.INDIGO_NOREN, 30, 60);
        fire.add(OukaBlocks.ZELKOVA_CHABUDAI, 5, 20);
        fire.add(OukaBlocks.BROCADE_ZABUTON, 30, 60);
        fire.add(OukaBlocks.ZAISU_KYOSOKU, 5, 20);
        fire.add(OukaBlocks.KIRI_TANSU, 5, 20);
        // The only entry whose second value is 0 instead of the plank pair's 20.
        fire.add(OukaBlocks.URUSHI_JUBAKO, 5, 0);
        fire.add(OukaBlocks.SHIBORI_TOKOBASHIRA, 5, 20);
        fire.add(OukaBlocks.KAKEJIKU_SCROLL, 30, 60);
        fire.add(OukaBlocks.BAMBOO_IKEBANA, 60, 60);
        fire.add(OukaBlocks.KATANAKAKE_STAND, 5, 20);
        fire.add(OukaBlocks.SQUARE_ANDON, 30, 60);
        fire.add(OukaBlocks.ROKKAKU_BONBORI, 30, 60);
        // The water pieces are bamboo too and take the bamboo pair.
        fire.add(OukaBlocks.SHISHI_ODOSHI, 60, 60);
        fire.add(OukaBlocks.SHIORI_GATE, 60, 60);
        fire.add(OukaBlocks.KAKEI_SPOUT, 60, 60);
        fire.add(OukaBlocks.VERMILION_RAILING, 5, 20);
        fire.add(OukaBlocks.KAYA_GO_SHOGI_BOARD, 5, 20);
        fire.add(OukaBlocks.CHOCHIN_LANTERN, 60, 60);
        fire.add(OukaBlocks.TAIKO_DRUM, 5, 20);
        fire.add(OukaBlocks.KOTO_ZITHER, 5, 20);
        fire.add(OukaBlocks.KADOMATSU_GATE_PINE, 60, 60);
        fire.add(OukaBlocks.DARUMA_DOLL, 30, 60);
        fire.add(OukaBlocks.KOINOBORI_POLE, 30, 60);
        fire.add(OukaBlocks.BONSAI_STAND, 30, 60);
        fire.add(OukaBlocks.FUTON_STACK, 30, 60);
        fire.add(OukaBlocks.HISHI_GOSHI_SHOJI, 30, 60);
        fire.add(OukaBlocks.YUKIMI_SHOJI, 30, 60);
        fire.add(OukaBlocks.TAIKO_FUSUMA, 30, 60);
        fire.add(OukaBlocks.MISU_BLIND, 60, 60);
        fire.add(OukaBlocks.SEMBON_GOSHI_DOOR, 5, 20);
        fire.add(OukaBlocks.ASANOHA_SHOJI, 30, 60);
        fire.add(OukaBlocks.AMADO_SHUTTER, 5, 20);
        fire.add(OukaBlocks.KOSHI_MADO, 5, 20);
        fire.add(OukaBlocks.MARU_MADO, 5, 20);
        fire.add(OukaBlocks.TSUITATE_SCREEN, 30, 60);
        fire.add(OukaBlocks.RADEN_BUNDAI, 5, 20);
        fire.add(OukaBlocks.CHIGAI_DANA, 5, 20);
        fire.add(OukaBlocks.KARIN_PLANK_STAND, 5, 20);
        fire.add(OukaBlocks.MAKURA_BYOBU, 30, 60);
        fire.add(OukaBlocks.IKO_GARMENT_RACK, 30, 60);
        fire.add(OukaBlocks.KENDAI_LECTERN, 5, 20);
        fire.add(OukaBlocks.OZEN_TRAY, 5, 20);
        fire.add(OukaBlocks.TOKOGAMACHI_STEP, 5, 20);
        fire.add(OukaBlocks.SHOIN_DESK_WINDOW, 30, 60);
        // Each fence variant is a separate block and needs its own entry.
        fire.add(OukaBlocks.BAMBOO_FENCE_CLOSE, 60, 60);
        fire.add(OukaBlocks.BAMBOO_FENCE_OPEN, 60, 60);
    }
}
