// Stand-in for Sable's LevelReusedVectors: scratch vectors a collision may reuse; this host's
// collision allocates its own.
package dev.ryanhcode.sable.api.math;

public final class LevelReusedVectors {
}
