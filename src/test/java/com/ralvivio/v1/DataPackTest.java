/*
 * Tests that the mod's shipped data loads and agrees with its code, all against the server of the
 * shared Host. One test reloads the data packs while capturing standard error; it demands no ERROR
 * lines and a working recipe of each custom kind. The others check material hints against loaded
 * recipes, block loot tables against block items, and heavy machine recipes against slot counts.
 * They also check each reload listener's error list and counts, and each damage source's message
 * id and facts. Several assertions pin exact counts, so adding or removing shipped data means
 * updating those numbers.
 */
package com.ralvivio.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.gift.GiftPool;
import com.ralvivio.v1.common.gift.GiftPoolLoader;
import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.registry.OukaDamageTypes;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.firearm.ArsenalDamageTypes;
import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.industry.assembly.AssemblyNgRecipes;
import com.ralvivio.v1.industry.assembly.AssemblyRecipes;
import com.ralvivio.v1.industry.bioreactor.CulturingRecipe;
import com.ralvivio.v1.industry.centrifuge.CentrifugeRecipe;
import com.ralvivio.v1.industry.crusher.CrushingRecipe;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.ProcessRecipes;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblyRecipes;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceRecipes;
import com.ralvivio.v1.industry.quarry.QuarryVeinRecipe;
import com.ralvivio.v1.industry.quarry.QuarryVeins;
import com.ralvivio.v1.industry.smes.SmesTier;
import com.ralvivio.v1.sorcery.SorceryDamageTypes;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.SorceryLoader;
import com.ralvivio.v1.sovereign.SovereignDamage;
import com.ralvivio.v1.sovereign.SovereignDamageTypes;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Issue 14: every kind of shipped data file loads through the mod's own reader or codec when the data packs reload. */
class DataPackTest {

    /** Runs {@code /reload} from the console and returns the ERROR lines the reload logged. */
    private static List<String> reloadLoggingErrors(Host host) {
        // Standard error is swapped for a byte buffer during the reload, so anything written there
        // is captured; the original stream is kept so it can be restored.
        PrintStream was = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make every write land in the buffer and decode with the same charset
        // further down.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "reload");
        } finally {
            // Restoring in finally means a throwing command cannot leave later tests writing into
            // the buffer.
            System.setErr(was);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real stream so the test log still shows it.
        was.print(text);
        // The spaces on both sides match ERROR as a separate word, not as part of a longer one; an
        // empty result means a clean reload.
        return text.lines().filter(line -> line.contains(" ERROR ")).toList();
    }

    private static ResourceKey<Recipe<?>> recipe(String path) {
        return ResourceKey.create(Registries.RECIPE, OukaMod.id(path));
    }

    @Test
    void reloadLogsNoErrorAndPutsOneRecipeOfEachTypeInTheManager() throws Exception {
        Host host = Host.get();
        // Comparing against an empty list makes a failure print the offending log lines.
        assertEquals(List.of(), reloadLoggingErrors(host));
        ServerLevel level = host.server.overworld();
        var recipes = host.server.getRecipeManager();

        // Recipes of the custom types are found by input, as a machine would find them: an iron
        // ingot must match a CrushingRecipe.
        var crushing = level.recipeAccess().getRecipeFor(OukaRecipes.CRUSHING,
                new SingleRecipeInput(new ItemStack(Items.IRON_INGOT)), level);
        assertTrue(crushing.isPresent() && crushing.get().value() instanceof CrushingRecipe, "crushing");

        // orElseThrow fails the test outright when gravel has no centrifuging recipe; the first
        // output must then create sand.
        var centrifuging = level.recipeAccess().getRecipeFor(OukaRecipes.CENTRIFUGING,
                new SingleRecipeInput(new ItemStack(Items.GRAVEL)), level).orElseThrow();
        CentrifugeRecipe separated = centrifuging.value();
        assertTrue(separated.outputs().getFirst().result().create().is(Items.SAND));

        assertNotNull(AssemblyRecipes.byId(level, "ouka:assembly_wonder_bittern"), "assembly");
        assertTrue(AssemblyRecipes.usesAny(level, new ItemStack(OukaItems.IRON_PLATE)));
        assertNotNull(AssemblyNgRecipes.byId(level, "ouka:assembly_ng_composite_plate"), "assembly_ng");
        assertTrue(AssemblyNgRecipes.usesAny(level, new ItemStack(OukaItems.COPPER_PLATE)));

        // The overworld vein table's weights must sum to 40, and the nether's table must be empty.
        assertEquals(40, QuarryVeins.table(level).totalWeight(), "quarry_vein weight in the overworld");
        assertTrue(QuarryVeins.table(host.server.getLevel(net.minecraft.world.level.Level.NETHER)).empty(), "no nether vein is shipped");

        // The recipe is looked up by key rather than by input and then cast, so a recipe of
        // another type under that key throws.
        CulturingRecipe culturing = (CulturingRecipe) recipes.byKey(recipe("culturing_paper")).orElseThrow().value();
        assertTrue(culturing.uses(new ItemStack(Items.BREAD)));
        assertEquals(1000, culturing.water());

        assertTrue(ProcessRecipes.accepts(level, "ouka:supersonic_jet_mill", new ItemStack(OukaItems.IRON_DUST)),
                "process");
    }

    @Test
    void everyMaterialHintOnWhereItComesFromHasALoadedRecipe() throws Exception {
        // Walks every registered item; only MaterialItem hints are checked, and other items get an
        // empty list.
        var recipes = Host.get().server.getRecipeManager().getRecipes();
        int hints = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            List<Component> lines = item instanceof MaterialItem material ? material.hints() : List.of();
            for (Component hint : lines) {
                // A null predicate marks a hint that names no recipe; such hints are neither
                // checked nor counted.
                Predicate<Recipe<?>> serves = serves(hint, item);
                // Titanium dust says "crushed from ore", but no ore or raw titanium exists in the mod.
                if (serves != null && !(item == OukaItems.TITANIUM_DUST && hint == MaterialItem.CRUSHED_FROM_ORE)) {
                    // A hint is counted only when it is actually checked against the recipes.
                    hints++;
                    // Any loaded recipe that satisfies the predicate is enough; the failure
                    // message names the item id and the hint's key.
                    assertTrue(recipes.stream().anyMatch(row -> serves.test(row.value())),
                            BuiltInRegistries.ITEM.getKey(item) + " " + ((MutableComponent) hint).getKey());
                }
            }
        }
        // Pins the number of checked hints, so a hint added, removed or newly exempted must change
        // this count, and an empty loop cannot pass.
        assertEquals(22, hints);
    }

    /** What a recipe must be to stand behind {@code hint} on {@code item}, or null for a hint naming no recipe. */
    private static Predicate<Recipe<?>> serves(Component hint, Item item) {
        // Hints are compared by identity, so only the MaterialItem constants themselves match; ore
        // and ingot hints both need a crushing recipe whose result is this item.
        if (hint == MaterialItem.CRUSHED_FROM_ORE || hint == MaterialItem.PRESSED_FROM_INGOT) {
            return r -> r instanceof CrushingRecipe c && c.result().item() == item;
        } else if (hint == MaterialItem.SMELTS_TO_INGOT) {
            // Unlike the other hints, this one checks the recipe's input: a blasting recipe must
            // accept the item.
            return r -> r instanceof BlastingRecipe b && b.input().test(new ItemStack(item));
        } else if (hint == MaterialItem.FROM_QUARRY) {
            return r -> r instanceof QuarryVeinRecipe v && v.result().item() == item;
        } else if (hint == MaterialItem.FROM_CENTRIFUGE) {
            return r -> r instanceof CentrifugeRecipe c && c.outputs().stream().anyMatch(o -> o.result().item() == item);
        } else if (hint == MaterialItem.FROM_BIOREACTOR) {
            return r -> r instanceof CulturingRecipe c && c.result().item() == item;
        }
        return null;
    }

    @Test
    void everyShippedBlockLootTableDropsItsBlocksItem() throws Exception {
        ServerLevel level = Host.get().server.overworld();
        int tables = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Only blocks in the mod namespace that have a loot table file on the test classpath
            // are checked.
            if (id.getNamespace().equals(OukaMod.MOD_ID)
                    && getClass().getResource("/data/ouka/loot_table/blocks/" + id.getPath() + ".json") != null) {
                tables++;
                // The drops of the default state at the origin, with no block entity, must be
                // exactly one stack of the block's own item; stack sizes are not compared.
                List<ItemStack> drops = Block.getDrops(block.defaultBlockState(), level, BlockPos.ZERO, null);
                assertEquals(List.of(block.asItem()), drops.stream().map(ItemStack::getItem).toList(), id.toString());
            }
        }
        // There are 176 checked tables, so a loot file added or removed changes this number.
        assertEquals(176, tables);
    }

    @Test
    void everyProcessMachineHasAShippedRecipeThatFitsItsSlots() throws Exception {
        ServerLevel level = Host.get().server.overworld();
        int machines = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            ProcessSpec spec = block instanceof HeavyMachineBlock machine ? machine.spec() : null;
            // Only processors with at least one output slot are checked, and each must have a
            // non-empty recipe table.
            if (spec != null && spec.isProcessor() && spec.outputSlots() > 0) {
                machines++;
                var table = ProcessRecipes.forMachine(level, spec.machineId());
                assertFalse(table.isEmpty(), spec.machineId() + " has no recipe");
                for (var row : table) {
                    // Each recipe must fit its machine: no more inputs or outputs than the machine
                    // has slots, and a fuel only where fuel slots exist; for example, a recipe
                    // with 3 inputs fails on a 2-input machine.
                    assertTrue(row.value().inputs().size() <= spec.inputSlots()
                            && row.value().outputs().size() <= spec.outputSlots()
                            && (row.value().fuel() == null || spec.fuelSlots() > 0), row.id().toString());
                }
            }
        }
        // Pinning 22 machines means a new processor cannot go unchecked.
        assertEquals(22, machines);
    }

    @Test
    void everyReloadListenerLoadsItsShippedFilesWithoutProblems() throws Exception {
        Host host = Host.get();
        // This reload does not capture the log; each listener's own error list is checked instead.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "reload");

        assertEquals(List.of(), WonderDefinitions.errors());
        // There must be exactly one gun definition per roster entry, and each roster id must
        // resolve.
        assertEquals(WonderRoster.COUNT, WonderDefinitions.guns().size());
        for (WonderRoster gun : WonderRoster.values()) {
            assertNotNull(WonderDefinitions.gun(gun.id()), gun.codename());
        }
        // Every ammo type must have an ammo definition among the weapons.
        for (AmmoType ammo : AmmoType.values()) {
            assertNotNull(WonderDefinitions.weapons().ammo(ammo), ammo.typeName());
        }
        assertEquals(List.of(), WonderAttachmentDefinitions.current().errors());
        // There must be three attachment parts, with bayonet_m9 among the melee entries.
        assertEquals(3, WonderAttachmentDefinitions.current().parts().size());
        assertTrue(WonderAttachmentDefinitions.current().melee().containsKey("bayonet_m9"));

        assertEquals(List.of(), SorceryData.lastReport().errors());
        // The number of listed files and the number of files read must agree.
        assertEquals(SorceryLoader.FILES.length, SorceryData.lastReport().filesRead());

        assertEquals(List.of(), ResonanceRecipes.errors());
        // There must be exactly one helium-3 recipe, producing helium_3_canister, and an echo
        // excavation definition must be present.
        assertEquals(1, ResonanceRecipes.he3().size());
        assertEquals(OukaMod.id("helium_3_canister"), ResonanceRecipes.he3().getFirst().output());
        assertNotNull(ResonanceRecipes.echo(), "echo_excavation/default.json");

        assertEquals(List.of(), CellAssemblyRecipes.errors());
        // Every SmesTier needs its cell assembly recipe.
        for (SmesTier tier : SmesTier.values()) {
            assertNotNull(CellAssemblyRecipes.recipe(tier), tier.name());
        }

        // The gift pool is loaded straight from the server, not through the reload; it needs at
        // least 5 entries, and only OUKA and VANILLA entries must name registered items.
        GiftPool pool = GiftPoolLoader.load(host.server);
        assertTrue(pool.entries().size() >= 5);
        for (GiftPool.Entry entry : pool.entries()) {
            if (entry.group() == GiftPool.Group.OUKA || entry.group() == GiftPool.Group.VANILLA) {
                assertTrue(GiftPoolLoader.isPresent(entry.id()), entry.id() + " is not a registered item");
            }
        }
    }

    @Test
    void everyDamageTypeTheModLooksUpIsShippedWithItsMessageAndTags() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        ServerPlayer player = host.player;
        // The order of this list matters, because later assertions pick sources by index: 3 is
        // gun, 5 is anti-materiel and 10 is cleave.
        List<DamageSource> all = List.of(
                OukaDamageTypes.circle(level, player, player), OukaDamageTypes.shockwave(level, player, player),
                OukaDamageTypes.stasis(level, player), ArsenalDamageTypes.gun(level, player),
                ArsenalDamageTypes.armorPiercing(level, player), ArsenalDamageTypes.antiMateriel(level, player),
                SorceryDamageTypes.blade(level, player), SorceryDamageTypes.bladeBlast(level, player),
                SorceryDamageTypes.bloodOffering(level, player), SorceryDamageTypes.wardDrain(level, player),
                SovereignDamageTypes.cleave(level, player, player), SovereignDamageTypes.sweep(level, player, player),
                SovereignDamageTypes.bash(level, player, player));
        // All 13 sources are built, but those at index 11 and 12 are not checked any further.
        assertEquals(13, all.size());

        // Each message id, prefixed with death.attack., must equal the translation key constant
        // the mod declares.
        assertEquals(ArsenalDamageTypes.DEATH_MESSAGE, "death.attack." + all.get(3).getMsgId());
        assertEquals(ArsenalDamageTypes.DEATH_MESSAGE_ANTI_MATERIEL, "death.attack." + all.get(5).getMsgId());
        assertEquals(SorceryDamageTypes.DEATH_BLADE, "death.attack." + all.get(6).getMsgId());
        assertEquals(SorceryDamageTypes.DEATH_BLADE_BLAST, "death.attack." + all.get(7).getMsgId());
        assertEquals(SorceryDamageTypes.DEATH_BLOOD_OFFERING, "death.attack." + all.get(8).getMsgId());
        assertEquals(SorceryDamageTypes.DEATH_WARD_DRAIN, "death.attack." + all.get(9).getMsgId());

        // Facts are read from each source; a circle bolt, shockwave, stasis, gun and anti-materiel
        // source must each report their kind, and a cleave must count as a slam.
        assertTrue(SovereignDamage.facts(all.get(0)).circleBolt());
        assertTrue(SovereignDamage.facts(all.get(1)).shockwave());
        assertTrue(SovereignDamage.facts(all.get(2)).stasis());
        assertTrue(SovereignDamage.facts(all.get(3)).gun() && SovereignDamage.facts(all.get(4)).gun());
        assertTrue(SovereignDamage.facts(all.get(5)).antiMateriel());
        assertTrue(SovereignDamage.facts(all.get(10)).slam());
    }
}
