// Stand-in for Minecraft's random source: the mod only passes it on.
package net.minecraft.util;

public interface RandomSource {
}
