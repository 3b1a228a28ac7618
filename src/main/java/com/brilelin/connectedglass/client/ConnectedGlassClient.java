/*
 * Wraps the baked models of vanilla glass, tinted glass and stained glass blocks so that faces
 * touching another block of the same kind lose their frame. At bake time a model modifier swaps in
 * ConnectedGlassModel, which sends every quad of the wrapped model through emitProcessedQuad. That
 * method maps each full-face quad onto a face-local s/t grid chosen by FaceBasis and reads the
 * four edge and four diagonal neighbours through FaceConnections. It then emits an interior quad,
 * plus border strips and corner patches for the sides that do not connect. The geometry key also
 * carries a 26-neighbour mask, so geometry is keyed to the surrounding blocks.
 */
package com.brilelin.connectedglass.client;

import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class ConnectedGlassClient implements ClientModInitializer {
	/**
	 * Width of a border strip as a fraction of the face: 0.0625 is one sixteenth.
	 */
	private static final float BORDER_SIZE = 0.0625F;
	/**
	 * Fraction of the texture trimmed from each side when the interior quad is re-mapped, so the
	 * interior samples only 0.125 to 0.875 of the source UVs.
	 */
	private static final float TEXTURE_MARGIN = 0.125F;
	/**
	 * Distance that border planes are pushed outward along the face normal so they sit in front of
	 * the interior quad.
	 */
	private static final float BORDER_OFFSET = 0.0005F;
	/**
	 * Extra outward push added per border plane; the last corner patch ends at 0.0005 + 7 *
	 * 0.00001 = 0.00057.
	 */
	private static final float EDGE_OFFSET_STEP = 0.00001F;

	// Only quads that cover a whole block face are replaced; all other quads are emitted unchanged.
	private static final float FULL_FACE_EPSILON = 0.001F;

	@Override
	public void onInitializeClient() {
		// Wrap the baked models of vanilla glass blocks.
		ModelLoadingPlugin.register(context -> context.modifyBlockModelAfterBake()
			.register(ModelModifier.WRAP_LAST_PHASE, (model, bakingContext) -> {
				// The baking context's state decides the block, so every state of a supported
				// block gets wrapped.
				Block block = bakingContext.state().getBlock();
				if (!isSupportedGlass(block)) {
					return model;
				}

				return new ConnectedGlassModel(model, block);
			}));
	}

	/**
	 * Matches by translation key rather than by block instance; only ids ending exactly in
	 * "_stained_glass" pass the suffix test.
	 */
	private static boolean isSupportedGlass(Block block) {
		String descriptionId = block.getDescriptionId();
		if (!descriptionId.startsWith("block.minecraft.")) {
			return false;
		}

		return descriptionId.equals("block.minecraft.glass")
			|| descriptionId.equals("block.minecraft.tinted_glass")
			|| descriptionId.endsWith("_stained_glass");
	}

	/**
	 * Compares Block identity, so two different stained glass colours are separate blocks and do
	 * not connect.
	 */
	private static boolean connectsTo(BlockAndTintGetter level, BlockPos targetPos, Block block) {
		return level.getBlockState(targetPos).getBlock() == block;
	}

	private static BlockPos diagonalPosition(BlockPos pos, Direction first, Direction second) {
		return pos.relative(first).relative(second);
	}

	/**
	 * Packs the 26 surrounding positions into bits, with x as the outer loop and z as the inner
	 * one, skipping the centre. For example (-1,-1,-1) is bit 0, (0,0,1) is bit 13 because the
	 * centre slot is skipped, and (1,1,1) is bit 25.
	 */
	private static int createConnectionMask(BlockAndTintGetter level, BlockPos pos, Block block) {
		int mask = 0;
		int bit = 0;

		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					if (x == 0 && y == 0 && z == 0) {
						continue;
					}

					if (connectsTo(level, pos.offset(x, y, z), block)) {
						mask |= 1 << bit;
					}

					bit++;
				}
			}
		}

		return mask;
	}

	private static final class ConnectedGlassModel extends WrapperBlockStateModel {
		private final Block block;

		private ConnectedGlassModel(BlockStateModel wrapped, Block block) {
			super(wrapped);
			this.block = block;
		}

		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			// Builds an intermediate emitter whose output callback receives each quad from the
			// wrapped model and writes the processed result to the outer emitter.
			QuadEmitter sourceEmitter = Renderer.get().quadEmitter(sourceQuad -> emitProcessedQuad(emitter, sourceQuad, level, pos, block));
			this.wrapped.emitQuads(sourceEmitter, level, pos, state, random, cullTest);
		}

		@Override
		public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			// A null key from the wrapped model is passed through unchanged rather than wrapped.
			Object originalKey = this.wrapped.createGeometryKey(level, pos, state, random);
			if (originalKey == null) {
				return null;
			}

			// Adding the mask to the key keeps two positions with equal original keys but
			// different neighbours from sharing one key.
			int connectionMask = createConnectionMask(level, pos, block);
			return new GlassGeometryKey(originalKey, block, connectionMask);
		}
	}

	private static void emitProcessedQuad(QuadEmitter emitter, QuadView source, BlockAndTintGetter level, BlockPos pos, Block block) {
		Direction face = source.nominalFace();
		// Keep the fallback for unusual/custom models that do not set their normal face.
		if (face == null) face = source.cullFace();
		// If all three lookups return null, FaceBasis.forFace has no axis to switch on.
		if (face == null) face = source.lightFace();

		FaceBasis basis = FaceBasis.forFace(face);
		QuadCorners corners = QuadCorners.find(source, basis);
		// A null here means no vertex landed in one of the four quadrants; such quads and partial
		// faces keep their vanilla geometry.
		if (corners == null || !corners.isFullFace()) {
			emitOriginal(emitter, source);
			return;
		}

		FaceConnections connections = FaceConnections.find(level, pos, block, basis);
		// Diagonal neighbours alone do not count, so a block touching another only at a corner
		// renders as vanilla.
		if (!connections.hasAnyEdgeConnection()) {
			// Keep isolated panes identical to vanilla output.
			emitOriginal(emitter, source);
			return;
		}

		// The interior keeps the full face area; the borders are drawn over it afterwards.
		emitInterior(emitter, source, corners);

		// Emit edges first, then corners.
		// Each border plane gets a slightly larger offset so overlapping planes do not z-fight.
		if (!connections.lowS()) {
			emitCropped(emitter, source, corners, face, 0.0F, 0.0F, BORDER_SIZE, 1.0F, BORDER_OFFSET);
		}

		if (!connections.highS()) {
			emitCropped(emitter, source, corners, face, 1.0F - BORDER_SIZE, 0.0F, 1.0F, 1.0F, BORDER_OFFSET + EDGE_OFFSET_STEP);
		}

		if (!connections.lowT()) {
			emitCropped(emitter, source, corners, face, 0.0F, 0.0F, 1.0F, BORDER_SIZE, BORDER_OFFSET + EDGE_OFFSET_STEP * 2.0F);
		}

		if (!connections.highT()) {
			emitCropped(emitter, source, corners, face, 0.0F, 1.0F - BORDER_SIZE, 1.0F, 1.0F, BORDER_OFFSET + EDGE_OFFSET_STEP * 3.0F);
		}

		// A corner patch is needed only when both adjacent sides connect but the diagonal does
		// not. If either side is open, its edge strip already covers that corner.
		if (connections.lowS() && connections.lowT() && !connections.lowSLowTDiagonal()) {
			emitCropped(emitter, source, corners, face, 0.0F, 0.0F, BORDER_SIZE, BORDER_SIZE, BORDER_OFFSET + EDGE_OFFSET_STEP * 4.0F);
		}

		if (connections.highS() && connections.lowT() && !connections.highSLowTDiagonal()) {
			emitCropped(emitter, source, corners, face, 1.0F - BORDER_SIZE, 0.0F, 1.0F, BORDER_SIZE, BORDER_OFFSET + EDGE_OFFSET_STEP * 5.0F);
		}

		if (connections.lowS() && connections.highT() && !connections.lowSHighTDiagonal()) {
			emitCropped(emitter, source, corners, face, 0.0F, 1.0F - BORDER_SIZE, BORDER_SIZE, 1.0F, BORDER_OFFSET + EDGE_OFFSET_STEP * 6.0F);
		}

		if (connections.highS() && connections.highT() && !connections.highSHighTDiagonal()) {
			emitCropped(emitter, source, corners, face, 1.0F - BORDER_SIZE, 1.0F - BORDER_SIZE, 1.0F, 1.0F, BORDER_OFFSET + EDGE_OFFSET_STEP * 7.0F);
		}
	}

	private static void emitOriginal(QuadEmitter emitter, QuadView source) {
		emitter.copyFrom(source);
		emitter.emit();
	}

	/**
	 * Keeps positions as copied and moves only UVs. Each vertex takes the texture point at 0.125
	 * or 0.875 in its quadrant, so the middle three quarters of the texture is stretched over the
	 * whole face.
	 */
	private static void emitInterior(QuadEmitter emitter, QuadView source, QuadCorners corners) {
		emitter.copyFrom(source);
		for (int vertex = 0; vertex < 4; vertex++) {
			float targetS = corners.isHighS(source, vertex) ? 1.0F - TEXTURE_MARGIN : TEXTURE_MARGIN;
			float targetT = corners.isHighT(source, vertex) ? 1.0F - TEXTURE_MARGIN : TEXTURE_MARGIN;
			float u = sampleU(source, corners, targetS, targetT);
			float v = sampleV(source, corners, targetS, targetT);

			emitter.uv(vertex, u, v);
		}

		emitter.emit();
	}

	/**
	 * Each vertex keeps its index and quadrant but is moved to the matching corner of the s/t
	 * rectangle from minS,minT to maxS,maxT, which preserves winding. Positions and UVs are
	 * sampled at the same point, so the strip shows the matching slice of the texture. For the
	 * highT strip the rectangle is 0..1 by 0.9375..1.
	 */
	private static void emitCropped(QuadEmitter emitter, QuadView source, QuadCorners corners, Direction face, float minS, float minT, float maxS, float maxT, float offset) {
		emitter.copyFrom(source);

		// The face's unit step scales the offset, so the push always points out of the face.
		float offsetX = face.getStepX() * offset;
		float offsetY = face.getStepY() * offset;
		float offsetZ = face.getStepZ() * offset;

		for (int vertex = 0; vertex < 4; vertex++) {
			float targetS = corners.isHighS(source, vertex) ? maxS : minS;
			float targetT = corners.isHighT(source, vertex) ? maxT : minT;

			float x = samplePosition(source, corners, targetS, targetT, 0);
			float y = samplePosition(source, corners, targetS, targetT, 1);
			float z = samplePosition(source, corners, targetS, targetT, 2);
			float u = sampleU(source, corners, targetS, targetT);
			float v = sampleV(source, corners, targetS, targetT);

			emitter.pos(vertex, x + offsetX, y + offsetY, z + offsetZ);
			emitter.uv(vertex, u, v);
		}

		emitter.emit();
	}

	/**
	 * Bilinear interpolation of one coordinate (0 = x, 1 = y, 2 = z): first along s on the low-T
	 * and high-T edges, then along t between them. With s = 0.0625 and t = 0 it returns the point
	 * one sixteenth of the way from the lowSLowT corner to the highSLowT corner.
	 */
	private static float samplePosition(QuadView quad, QuadCorners corners, float s, float t, int coordinate) {
		float lowT = lerp(quad.posByIndex(corners.lowSLowT(), coordinate), quad.posByIndex(corners.highSLowT(), coordinate), s);
		float highT = lerp(quad.posByIndex(corners.lowSHighT(), coordinate), quad.posByIndex(corners.highSHighT(), coordinate), s);
		return lerp(lowT, highT, t);
	}

	private static float sampleU(QuadView quad, QuadCorners corners, float s, float t) {
		float lowT = lerp(quad.u(corners.lowSLowT()), quad.u(corners.highSLowT()), s);
		float highT = lerp(quad.u(corners.lowSHighT()), quad.u(corners.highSHighT()), s);
		return lerp(lowT, highT, t);
	}

	private static float sampleV(QuadView quad, QuadCorners corners, float s, float t) {
		float lowT = lerp(quad.v(corners.lowSLowT()), quad.v(corners.highSLowT()), s);
		float highT = lerp(quad.v(corners.lowSHighT()), quad.v(corners.highSHighT()), s);
		return lerp(lowT, highT, t);
	}

	private static float lerp(float start, float end, float amount) {
		return start + (end - start) * amount;
	}

	/**
	 * Record equality compares all three components, so the key changes whenever the mask does.
	 */
	private record GlassGeometryKey(Object originalKey, Block block, int connectionMask) {
	}

	/**
	 * For each face axis, the two in-plane world axes are named as coordinate indices and
	 * neighbour directions. lowS always points toward smaller values of the s coordinate, and
	 * likewise for T; for an X face, s is z (NORTH is -z) and t is y (DOWN is -y).
	 */
	private record FaceBasis(Direction lowS, Direction highS, Direction lowT, Direction highT, int sCoordinate, int tCoordinate) {
		private static FaceBasis forFace(Direction face) {
			return switch (face.getAxis()) {
				case X -> new FaceBasis(Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP, 2, 1);
				case Y -> new FaceBasis(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, 0, 2);
				case Z -> new FaceBasis(Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, 0, 1);
			};
		}
	}

	private record FaceConnections(
		boolean lowS,
		boolean highS,
		boolean lowT,
		boolean highT,
		boolean lowSLowTDiagonal,
		boolean highSLowTDiagonal,
		boolean lowSHighTDiagonal,
		boolean highSHighTDiagonal
	) {
		/**
		 * Edge neighbours are one step along a basis direction; diagonals take one step along each
		 * of two basis directions within the face plane.
		 */
		private static FaceConnections find(BlockAndTintGetter level, BlockPos pos, Block block, FaceBasis basis) {
			boolean lowS = connectsTo(level, pos.relative(basis.lowS()), block);
			boolean highS = connectsTo(level, pos.relative(basis.highS()), block);
			boolean lowT = connectsTo(level, pos.relative(basis.lowT()), block);
			boolean highT = connectsTo(level, pos.relative(basis.highT()), block);

			boolean lowSLowTDiagonal = connectsTo(level, diagonalPosition(pos, basis.lowS(), basis.lowT()), block);
			boolean highSLowTDiagonal = connectsTo(level, diagonalPosition(pos, basis.highS(), basis.lowT()), block);
			boolean lowSHighTDiagonal = connectsTo(level, diagonalPosition(pos, basis.lowS(), basis.highT()), block);
			boolean highSHighTDiagonal = connectsTo(level, diagonalPosition(pos, basis.highS(), basis.highT()), block);

			return new FaceConnections(
				lowS,
				highS,
				lowT,
				highT,
				lowSLowTDiagonal,
				highSLowTDiagonal,
				lowSHighTDiagonal,
				highSHighTDiagonal
			);
		}

		private boolean hasAnyEdgeConnection() {
			return this.lowS || this.highS || this.lowT || this.highT;
		}
	}

	private record QuadCorners(int lowSLowT, int highSLowT, int lowSHighT, int highSHighT, float minS, float maxS, float minT, float maxT, int sCoordinate, int tCoordinate) {
		/**
		 * Finds the bounding box of the quad in s/t, then classifies each vertex against its
		 * midpoints. If two vertices share a quadrant, the later one overwrites the earlier and
		 * leaves another quadrant at -1, so the method returns null. A zero-extent quad puts every
		 * vertex in the low/low quadrant and also gives null.
		 */
		private static @Nullable QuadCorners find(QuadView quad, FaceBasis basis) {
			float minS = Float.POSITIVE_INFINITY;
			float maxS = Float.NEGATIVE_INFINITY;
			float minT = Float.POSITIVE_INFINITY;
			float maxT = Float.NEGATIVE_INFINITY;

			for (int vertex = 0; vertex < 4; vertex++) {
				float s = quad.posByIndex(vertex, basis.sCoordinate());
				float t = quad.posByIndex(vertex, basis.tCoordinate());

				minS = Math.min(minS, s);
				maxS = Math.max(maxS, s);
				minT = Math.min(minT, t);
				maxT = Math.max(maxT, t);
			}

			float middleS = (minS + maxS) * 0.5F;
			float middleT = (minT + maxT) * 0.5F;

			int lowSLowT = -1;
			int highSLowT = -1;
			int lowSHighT = -1;
			int highSHighT = -1;

			for (int vertex = 0; vertex < 4; vertex++) {
				float s = quad.posByIndex(vertex, basis.sCoordinate());
				float t = quad.posByIndex(vertex, basis.tCoordinate());
				// Strict comparison sends a vertex exactly on the midpoint to the low side.
				boolean highS = s > middleS;
				boolean highT = t > middleT;

				if (!highS && !highT) {
					lowSLowT = vertex;
				} else if (highS && !highT) {
					highSLowT = vertex;
				} else if (!highS) {
					lowSHighT = vertex;
				} else {
					highSHighT = vertex;
				}
			}

			if (lowSLowT < 0 || highSLowT < 0 || lowSHighT < 0 || highSHighT < 0) {
				return null;
			}

			return new QuadCorners(lowSLowT, highSLowT, lowSHighT, highSHighT, minS, maxS, minT, maxT, basis.sCoordinate(), basis.tCoordinate());
		}

		/**
		 * Checks only the size of the extent, not where it starts.
		 */
		private boolean isFullFace() {
			return Math.abs((this.maxS - this.minS) - 1.0F) <= FULL_FACE_EPSILON
				&& Math.abs((this.maxT - this.minT) - 1.0F) <= FULL_FACE_EPSILON;
		}

		/**
		 * Recomputes the midpoint from the stored bounds so that emit methods classify vertices
		 * the same way find did.
		 */
		private boolean isHighS(QuadView quad, int vertex) {
			float middleS = (this.minS + this.maxS) * 0.5F;
			return quad.posByIndex(vertex, this.sCoordinate) > middleS;
		}

		private boolean isHighT(QuadView quad, int vertex) {
			float middleT = (this.minT + this.maxT) * 0.5F;
			return quad.posByIndex(vertex, this.tCoordinate) > middleT;
		}
	}
}
