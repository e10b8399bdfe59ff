/*
 * Registers the mod's content and wires it to the event buses. Static fields queue data
 * components, items, sounds and a recipe serializer on four deferred registers, and the
 * constructor attaches those registers to the mod bus along with the server config and the
 * capability, serverbound payload and creative tab listeners. Each boots stack carries an energy
 * integer and a power mode component. Its energy storage capability is built on demand from the
 * stack.
 */
package eu.ralrivex.gravityboots;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(CreateGravityBoots.MOD_ID)
public final class CreateGravityBoots {

    public static final String MOD_ID = "gravityboots";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, MOD_ID);

    /**
     * Saved energy must be zero or more; the codec rejects negative values. Clients receive it as
     * a VarInt so tooltips and bars can show it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BOOT_ENERGY = DATA_COMPONENTS
            .registerComponentType("energy", builder -> builder
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * The per-stack power mode uses BootPowerMode's lowercase name both on disk and over the
     * network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BootPowerMode>> BOOT_POWER_MODE = DATA_COMPONENTS
            .registerComponentType("power_mode", builder -> builder
                    .persistent(BootPowerMode.CODEC)
                    .networkSynchronized(BootPowerMode.STREAM_CODEC));

    /**
     * GravityBootsItem's constructor reads BOOT_ENERGY and BOOT_POWER_MODE for its default
     * components, so those holders must be bound by the time the item supplier runs.
     */
    public static final DeferredItem<ArmorItem> GRAVITY_BOOTS = ITEMS.register("gravity_boots", GravityBootsItem::new);

    public static final DeferredItem<Item> ANTI_GRAVITY_COIL = ITEMS.register("anti_gravity_coil",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> AIR_ADAPTER = ITEMS.register("air_adapter",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ENERGY_ADAPTER = ITEMS.register("energy_adapter",
            () -> new Item(new Item.Properties()));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BootModeChangeRecipe>> BOOT_MODE_CHANGE =
            RECIPE_SERIALIZERS.register("boot_mode_change", BootModeChangeRecipe.Serializer::new);

    /**
     * Each sound's location is the registry name under the mod id, so sounds.json entries must use
     * the same names.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOTS_ONOFF = SOUND_EVENTS.register("boots_onoff",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "boots_onoff")));
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOTS_FACECHANGE = SOUND_EVENTS.register(
            "boots_facechange",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "boots_facechange")));

    /**
     * Every DeferredRegister must be attached to the mod bus here, before registry events fire.
     * Otherwise its entries are never registered and calling get() on their holders fails.
     */
    public CreateGravityBoots(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, GravityBootsConfig.SPEC);

        DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);

        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(BootNetwork::registerServerbound);
        modEventBus.addListener(this::addCreativeItems);
        // BootAttachmentHandler goes on the game event bus, not the mod bus, so it receives
        // in-game events instead of startup events.
        NeoForge.EVENT_BUS.register(BootAttachmentHandler.INSTANCE);
    }

    /**
     * The boots go into the combat tab and the three crafting parts into the ingredients tab; any
     * other tab gets nothing.
     */
    private void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(GRAVITY_BOOTS);
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ANTI_GRAVITY_COIL);
            event.accept(AIR_ADAPTER);
            event.accept(ENERGY_ADAPTER);
        }
    }

    /**
     * Every capability lookup builds a new BootEnergyStorage over the queried stack, and the
     * context argument is ignored.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerItem(
                Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new BootEnergyStorage(stack),
                GRAVITY_BOOTS.get());
    }
}
