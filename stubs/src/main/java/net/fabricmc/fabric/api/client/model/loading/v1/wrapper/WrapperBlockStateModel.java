// Small replacement for the Fabric API's wrapper model: both calls go to the wrapped model unless overridden.
package net.fabricmc.fabric.api.client.model.loading.v1.wrapper;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Forwards only these two calls, while the Fabric API's wrapper also forwards every other call of
 * the wrapped model.
 */
public abstract class WrapperBlockStateModel implements BlockStateModel {
	protected final BlockStateModel wrapped;

	protected WrapperBlockStateModel(BlockStateModel wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
		this.wrapped.emitQuads(emitter, level, pos, state, random, cullTest);
	}

	@Override
	public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
		return this.wrapped.createGeometryKey(level, pos, state, random);
	}
}
