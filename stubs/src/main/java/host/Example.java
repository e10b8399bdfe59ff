// Stand-in host's example: starts the host with both dists in this JVM, loads the mod and prints what
// it registered.
package host;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Host host = Host.get();
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals(host.container.getModId()))
                    .forEach(id -> System.out.println("registered " + registry.key().location().getPath() + " " + id));
        }
        System.out.println("mixin failures: " + Agent.FAILURES.size());
    }
}
