// Stand-in host: Java agent that applies the mod's mixins as classes load, as NeoForge's loader does.
package host;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Applies mixins with a java agent's class-file transformer instead of a launcher's transformation
 * service: premain boots Mixin with the configs named in mods.toml and jumps straight to the
 * DEFAULT phase by reflection. Unlike a launcher, it leaves JDK, Mixin, ASM, JUnit and Maven
 * classes, bootstrap-loaded classes and redefinitions untransformed, and a class whose transform
 * throws is logged in FAILURES and loads unchanged.
 */
public final class Agent {
    /** One line per class whose mixins failed to apply (class name + throwable chain). */
    public static final List<String> FAILURES = new CopyOnWriteArrayList<>();

    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "com/llamalad7/mixinextras/", "org/objectweb/asm/",
        "org/junit/", "org/apache/maven/",
    };

    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    private Agent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        List<String> configs = modsTomlValues("mixins", "config");
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = HostMixinService.transformer();
        if (transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer to " + HostMixinService.class.getName());
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || redefined != null || skipped(className)
                        || TRANSFORMING.get()) {
                    return null;
                }
                String name = className.replace('/', '.');
                TRANSFORMING.set(true);
                try {
                    byte[] result = transformer.transformClassBytes(name, name, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    fail(name, t);
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void fail(String name, Throwable t) {
        StringBuilder message = new StringBuilder(name).append(": ").append(t);
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            message.append(" <- ").append(cause);
        }
        FAILURES.add(message.toString());
        System.err.println("[host] mixin failure in " + message);
        t.printStackTrace();
    }

    /** The string values of the key in every table of that name, in the META-INF/neoforge.mods.toml files on the class path. */
    public static List<String> modsTomlValues(String table, String key) throws IOException {
        // A line scan rather than a TOML parser: a value counts only when it is double-quoted on
        // the key's own line right after "=", and any line starting with "[" ends the table.
        List<String> values = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inTable = false;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.strip();
                    if (line.startsWith("[")) {
                        inTable = line.equals("[[" + table + "]]");
                    } else if (inTable && line.startsWith(key)) {
                        int open = line.indexOf('"');
                        int close = line.indexOf('"', open + 1);
                        if (open >= 0 && close > open && line.substring(key.length(), open).strip().equals("=")) {
                            values.add(line.substring(open + 1, close));
                        }
                    }
                }
            }
        }
        if (values.isEmpty()) {
            throw new IllegalStateException("no [[" + table + "]] " + key + " in any META-INF/neoforge.mods.toml on the class path");
        }
        return values;
    }
}
