// Stand-in host: loads the mod as NeoForge would on the client dist (with its integrated server):
// constructs its @Mod classes, registers its @EventBusSubscriber classes, fires the registration
// events, loads its config and its data, and runs a server and a client in this JVM.
package host;

import com.google.gson.JsonObject;

import com.simibubi.create.AllItems;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Does by hand what the loader does: mod and subscriber classes are found by reading class bytes,
 * the client dist is fixed, and registration, capability, payload, key, client-extension, model
 * and creative-tab events are each posted once on the mod bus, in that order, before configs, the
 * English lang file, this mod's recipes and its curios slots load. Unlike NeoForge, only this
 * mod's namespace is read for recipes and curios, and a single JVM holds both the server level and
 * the client of every World.
 */
public final class Host {
    private static Host instance;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final RecipeManager recipes = new RecipeManager();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    private Set<ModelResourceLocation> models;

    private Host(String modId) {
        this.container = new ModContainer(modId);
    }

    /** Loads the mod once per JVM, on the client dist, and returns the host. */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host(modId());
            instance.load();
        }
        return instance;
    }

    private void load() {
        FMLEnvironment.dist = Dist.CLIENT;
        for (String mod : new String[] {"minecraft", "neoforge", "sable", "create", "curios", container.getModId()}) {
            ModList.get().add(mod);
        }
        // Vanilla's and Create's items are in before this mod loads.
        BuiltInRegistries.ITEM.getKey(Items.AIR);
        AllItems.register();
        BuiltInRegistries.RECIPE_SERIALIZER.register(ResourceLocation.withDefaultNamespace("crafting_shaped"), ShapedRecipe.SERIALIZER);

        List<Class<?>> modClasses = new ArrayList<>();
        scanModClasses((type, annotation) -> {
            Class<?> loaded = load(type);
            if (annotation.equals(Mod.class)) {
                if (List.of(loaded.getAnnotation(Mod.class).dist()).contains(FMLEnvironment.dist)) {
                    modClasses.add(loaded);
                }
            } else {
                EventBusSubscriber subscriber = loaded.getAnnotation(EventBusSubscriber.class);
                if (List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(loaded);
                }
            }
        });
        // The common entry point is built before the client one.
        modClasses.sort(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length));
        modClasses.forEach(this::construct);

        for (Registry<?> registry : BuiltInRegistries.ALL) {
            modBus.post(new RegisterEvent(registry.key()));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(keyMappings);
        modBus.post(new RegisterClientExtensionsEvent());
        models = modBus.post(new ModelEvent.RegisterAdditional()).getModels();
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            creativeTabs.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        // Configs are loaded from an empty map here, where NeoForge would read the config file;
        // tests can call loadConfigs again with values keyed by path.
        loadConfigs(Map.of());

        Language.getInstance().load(Resources.json("assets/" + container.getModId() + "/lang/en_us.json"));
        Map<ResourceLocation, JsonObject> recipeFiles = new LinkedHashMap<>();
        Resources.list("data/" + container.getModId() + "/recipe").forEach((file, url) -> recipeFiles.put(
                ResourceLocation.fromNamespaceAndPath(container.getModId(), file.replace(".json", "")), Resources.json(url)));
        recipes.load(recipeFiles);
        loadCurios();
    }

    /** The mod id of the first mod in the mod's META-INF/neoforge.mods.toml. */
    private static String modId() {
        try {
            return Agent.modsTomlValues("mods", "modId").getFirst();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads every registered config from what its file holds, by path, as the config spec reads it. */
    public void loadConfigs(Map<String, Object> file) {
        for (ModConfig config : container.getConfigs()) {
            config.spec().load(file);
        }
    }

    private void loadCurios() {
        Map<String, Integer> sizes = new LinkedHashMap<>();
        String root = "data/" + container.getModId() + "/curios/";
        Resources.list(root + "slots").forEach((file, url) -> sizes.put(file.replace(".json", ""), Resources.json(url).get("size").getAsInt()));
        Resources.list(root + "entities").forEach((file, url) -> {
            JsonObject entities = Resources.json(url);
            for (var entity : entities.getAsJsonArray("entities")) {
                for (var slot : entities.getAsJsonArray("slots")) {
                    CuriosApi.addSlot(entity.getAsString(), slot.getAsString(),
                            sizes.getOrDefault(slot.getAsString(), 1));
                }
            }
        });
    }

    private void construct(Class<?> type) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                Class<?> parameter = constructor.getParameterTypes()[i];
                // Only the first public constructor is used, and any parameter that is neither
                // IEventBus nor ModContainer receives the Dist.
                arguments[i] = parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : FMLEnvironment.dist;
            }
            constructor.newInstance(arguments);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Could not construct mod class " + type.getName(), e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the mod's annotated classes by reading their bytes, without loading any other class. */
    private void scanModClasses(BiConsumer<String, Class<?>> found) {
        // Only the class-path root holding the first META-INF/neoforge.mods.toml found is scanned,
        // so annotated classes in other jars or folders are never seen.
        String toml = Resources.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toString();
        URL root;
        try {
            root = new URL(toml.substring(0, toml.length() - "META-INF/neoforge.mods.toml".length()));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, URL> entry : Resources.listRoot(root).entrySet()) {
            if (!entry.getKey().endsWith(".class")) {
                continue;
            }
            try (InputStream in = entry.getValue().openStream()) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        for (Class<?> annotation : List.of(Mod.class, EventBusSubscriber.class)) {
                            if (descriptor.equals(Type.getDescriptor(annotation))) {
                                found.accept(name, annotation);
                            }
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A new world: a server level and a client joined to it by an in-memory connection. */
    public World newWorld(GameType gameType) {
        return new World(this, gameType);
    }

    public static final class World {
        public final ServerLevel serverLevel;
        public final Minecraft minecraft;
        public final ServerPlayer serverPlayer;
        public final LocalPlayer player;

        private World(Host host, GameType gameType) {
            serverLevel = new ServerLevel(host.recipes);
            minecraft = new Minecraft();
            minecraft.getModelManager().bake(host.models);
            minecraft.level = new ClientLevel(serverLevel);
            Connection serverEnd = new Connection();
            Connection clientEnd = new Connection();
            Connection.pair(serverEnd, clientEnd);
            serverPlayer = new ServerPlayer(serverLevel, gameType);
            new ServerGamePacketListenerImpl(serverEnd, serverPlayer);
            minecraft.setConnection(new ClientPacketListener(minecraft, clientEnd));
            player = new LocalPlayer(minecraft, minecraft.level, clientEnd, gameType);
            player.setId(serverPlayer.getId());
            minecraft.player = player;
            minecraft.level.addEntity(player);
            serverLevel.addPlayer(serverPlayer);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        }

        /** One game tick: the server, then its sub-levels end their tick, then the client. */
        public void tick() {
            serverLevel.tick();
            for (SubLevel subLevel : SubLevelContainer.getContainer(serverLevel).getAllSubLevels()) {
                ((ServerSubLevel) subLevel).updateLastPose();
            }
            minecraft.tick();
        }
    }
}
