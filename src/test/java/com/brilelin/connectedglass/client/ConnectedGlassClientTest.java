package com.brilelin.connectedglass.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import host.GameHost;
import host.GameHost.CubeModel;
import host.GameHost.Level;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each test goes through the mod as the host loads it: fabric.mod.json, onInitializeClient, the after-bake modifiers.
class ConnectedGlassClientTest {
	private static final BlockPos ORIGIN = new BlockPos(0, 0, 0);

	@BeforeAll
	static void loadMod() throws Exception {
		GameHost.loadClientEntrypoints();
	}

	@Test
	void wrapsOnlyVanillaGlassBlocks() {
		for (String name : List.of("glass", "tinted_glass", "lime_stained_glass")) {
			assertNotSame(CubeModel.CUBE, bake(name), name);
		}

		for (String name : List.of("glass_pane", "red_stained_glass_pane", "stone", "othermod:glass")) {
			assertSame(CubeModel.CUBE, bake(name), name);
		}
	}

	@Test
	void connectedFaceDrawsCroppedInteriorAndBordersOnlyOnOpenSides() {
		// Glass to the east: the north face keeps its west, bottom and top borders, each pushed further out along -z.
		assertEquals(List.of(
			"NORTH | 0.0 0.0 0.0 0.125 0.125 | 0.0 1.0 0.0 0.875 0.125 | 1.0 1.0 0.0 0.875 0.875 | 1.0 0.0 0.0 0.125 0.875",
			"NORTH | 0.0 0.0 -5.0E-4 0.0 0.0 | 0.0 1.0 -5.0E-4 1.0 0.0 | 0.0625 1.0 -5.0E-4 1.0 0.0625 | 0.0625 0.0 -5.0E-4 0.0 0.0625",
			"NORTH | 0.0 0.0 -5.2E-4 0.0 0.0 | 0.0 0.0625 -5.2E-4 0.0625 0.0 | 1.0 0.0625 -5.2E-4 0.0625 1.0 | 1.0 0.0 -5.2E-4 0.0 1.0",
			"NORTH | 0.0 0.9375 -5.3E-4 0.9375 0.0 | 0.0 1.0 -5.3E-4 1.0 0.0 | 1.0 1.0 -5.3E-4 1.0 1.0 | 1.0 0.9375 -5.3E-4 0.9375 1.0"),
			northFace(draw("0,0,0=glass", "1,0,0=glass")));
	}

	@Test
	void loneGlassAndGlassBesideAnotherColourDrawTheCubeUnchanged() {
		List<String> cube = describe(GameHost.draw(CubeModel.CUBE, Level.parse("0,0,0=glass"), ORIGIN));
		assertEquals(cube, draw("0,0,0=glass"));
		assertEquals(cube, draw("0,0,0=glass", "1,0,0=red_stained_glass"));
	}

	@Test
	void innerCornerIsDrawnOnlyWhereTheDiagonalIsOpen() {
		List<String> open = northFace(draw("0,0,0=glass", "1,0,0=glass", "0,1,0=glass"));
		assertEquals("NORTH | 0.9375 0.9375 -5.7000003E-4 0.9375 0.9375 | 0.9375 1.0 -5.7000003E-4 1.0 0.9375 | 1.0 1.0 -5.7000003E-4 1.0 1.0 | 1.0 0.9375 -5.7000003E-4 0.9375 1.0", open.get(3));
		assertEquals(open.subList(0, 3), northFace(draw("0,0,0=glass", "1,0,0=glass", "0,1,0=glass", "1,1,0=glass")));
	}

	@Test
	void quadsOfUnusualModels() {
		Level level = Level.parse("0,0,0=glass", "1,0,0=glass");
		// Half the north face is no full face, so it is drawn as given.
		OneQuadModel half = new OneQuadModel(quad -> quad.nominalFace(Direction.NORTH).pos(1, 0, 0.5F, 0).pos(2, 1, 0.5F, 0).pos(3, 1, 0, 0));
		assertEquals(describe(GameHost.draw(half, level, ORIGIN)), describe(GameHost.draw(wrapGlass(half), level, ORIGIN)));

		// Wound to face south, with no nominal face: its cull face puts the borders north of it.
		OneQuadModel noNominal = new OneQuadModel(quad -> quad.cullFace(Direction.NORTH).pos(1, 1, 0, 0).pos(2, 1, 1, 0).pos(3, 0, 1, 0));
		assertEquals(-0.0005F, GameHost.draw(wrapGlass(noNominal), level, ORIGIN).get(1).posByIndex(0, 2));
	}

	@Test
	void geometryKeyFollowsEachOfTheNeighbours() {
		BlockStateModel glass = bake("glass");
		Set<@Nullable Object> keys = new HashSet<>();
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					keys.add(key(glass, "0,0,0=glass", x + "," + y + "," + z + "=glass"));
				}
			}
		}

		// The lone block and one key for each of the 26 neighbours; the same surroundings give an equal key.
		assertEquals(27, keys.size());
		assertEquals(key(glass, "0,0,0=glass", "1,1,1=glass"), key(glass, "0,0,0=glass", "1,1,1=glass"));
		assertNull(key(wrapGlass(new OneQuadModel(quad -> { })), "0,0,0=glass", "1,0,0=glass"));
	}

	private static BlockStateModel bake(String name) {
		return GameHost.bake(GameHost.block(name).defaultBlockState());
	}

	private static BlockStateModel wrapGlass(BlockStateModel model) {
		return ModelLoadingPlugin.modifyAfterBake(model, GameHost.block("glass").defaultBlockState());
	}

	// What the glass at the origin draws among the placed blocks.
	private static List<String> draw(String... placements) {
		Level level = Level.parse(placements);
		return describe(GameHost.draw(bake("glass"), level, ORIGIN));
	}

	private static List<String> northFace(List<String> quads) {
		return quads.stream().filter(quad -> quad.startsWith("NORTH")).toList();
	}

	private static List<String> describe(List<QuadView> quads) {
		return quads.stream().map(GameHost::describe).toList();
	}

	private static @Nullable Object key(BlockStateModel model, String... placements) {
		return model.createGeometryKey(Level.parse(placements), ORIGIN, GameHost.block("glass").defaultBlockState(), GameHost.RANDOM);
	}

	// A model of one quad, its vertex 0 at the origin and the rest set by the writer; it gives no geometry key.
	private record OneQuadModel(Consumer<QuadEmitter> writer) implements BlockStateModel {
		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			this.writer.accept(emitter.pos(0, 0, 0, 0));
			emitter.emit();
		}

		@Override
		public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			return null;
		}
	}
}
