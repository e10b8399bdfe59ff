// Stand-in for NeoForge's game-test server: runs each @GameTest method of the mod's @GameTestHolder
// classes on a fresh server level, in the structure it names, and reports "N passed, N failed".
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Unlike the real game-test server, each test runs once, in method-name order, on a new
 * ServerLevel that is never ticked; the structure file is only checked for existence, and a test
 * passes only if the helper already reports success when its method returns.
 */
public final class GameTestServer {
    /** Where each test's structure is placed in its level. */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private GameTestServer() {
    }

    public static void main(String[] args) throws ClassNotFoundException {
        Map<String, String> results = run(Class.forName(args.length > 0 ? args[0] : "eu.ralrivex.gravityboots.GravityBootsGameTests"));
        long failed = results.values().stream().filter(result -> !result.isEmpty()).count();
        results.forEach((test, result) -> System.out.println((result.isEmpty() ? "PASS " : "FAIL ") + test + (result.isEmpty() ? "" : ": " + result)));
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }

    /** Each test's name and its failure, empty when it passed. */
    public static Map<String, String> run(Class<?> holder) {
        Host host = Host.get();
        if (holder.getAnnotation(GameTestHolder.class) == null) {
            throw new IllegalArgumentException(holder + " is not a @GameTestHolder");
        }
        Map<String, String> results = new LinkedHashMap<>();
        Method[] methods = holder.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test != null) {
                results.put(method.getName(), runOne(host, method, test));
            }
        }
        return results;
    }

    private static String runOne(Host host, Method method, GameTest test) {
        String structure = "data/" + test.templateNamespace() + "/structure/" + test.template() + ".nbt";
        if (GameTestServer.class.getClassLoader().getResource(structure) == null) {
            return "missing test structure " + structure;
        }
        GameTestHelper helper = new GameTestHelper(new ServerLevel(host.recipes), ORIGIN);
        try {
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (IllegalAccessException e) {
            return e.toString();
        }
        return helper.hasSucceeded() ? "" : "did not succeed";
    }
}
