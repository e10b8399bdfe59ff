// Stand-in for Minecraft's @GameTest: a game test method, the structure it runs in and its time limit.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    String templateNamespace() default "minecraft";

    int timeoutTicks() default 100;
}
