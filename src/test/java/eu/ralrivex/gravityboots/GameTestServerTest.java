/*
 * Runs the GravityBootsGameTests game tests through GameTestServer and turns each named result
 * into its own JUnit dynamic test, which passes only when that result string is empty.
 */
package eu.ralrivex.gravityboots;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.GameTestServer;

import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** Runs the mod's game tests on the stand-in game-test server (the game-tests job). */
class GameTestServerTest {

    @TestFactory
    Stream<DynamicTest> everyGameTestPasses() {
        Map<String, String> results = GameTestServer.run(GravityBootsGameTests.class);
        // Adding or removing a game test without changing this count fails here.
        assertEquals(16, results.size(), "game tests found");
        return results.entrySet().stream()
                .map(result -> DynamicTest.dynamicTest(result.getKey(), () -> assertEquals("", result.getValue())));
    }
}
