// Stand-in for Minecraft's baked block model, with the two calls that Fabric's renderer adds to it.
package net.minecraft.client.renderer.block.dispatch;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface BlockStateModel {
	// A quad whose cull face the cull test accepts is hidden and not emitted.
	void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest);

	// Blocks whose models give equal keys may share the same geometry; null means it is never shared.
	@Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random);
}
