// Stand-in for the game and its loader, and the start of the project: it loads the mod as Fabric Loader does,
// bakes a plain cube for each placed block as Minecraft's model baking does, and prints what each block draws.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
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

public final class GameHost {
	public static final RandomSource RANDOM = new RandomSource() {
	};
	private static final Map<String, Block> BLOCKS = new HashMap<>();

	private GameHost() {
	}

	// Each argument places one block, written x,y,z=name.
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		loadClientEntrypoints();
		Level level = Level.parse(args);
		level.blocks().forEach((pos, state) -> {
			BlockStateModel model = bake(state);
			System.out.println(pos + " " + state.getBlock().getDescriptionId() + (model == CubeModel.CUBE ? ": as baked" : ": wrapped")
				+ ", geometry key " + model.createGeometryKey(level, pos, state, RANDOM));
			draw(model, level, pos).forEach(quad -> System.out.println("  " + describe(quad)));
		});
	}

	// As the loader does: every "client" entrypoint that fabric.mod.json names is created and started.
	public static void loadClientEntrypoints() throws IOException, ReflectiveOperationException {
		try (Reader reader = new InputStreamReader(GameHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
				((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
			}
		}
	}

	// One Block per name, as in the game's registry: glass is block.minecraft.glass, othermod:glass block.othermod.glass.
	public static Block block(String name) {
		String id = name.contains(":") ? name : "minecraft:" + name;
		return BLOCKS.computeIfAbsent("block." + id.replace(':', '.'), Block::new);
	}

	// As model baking does: the state's plain cube, then every plugin's after-bake modifiers.
	public static BlockStateModel bake(BlockState state) {
		return ModelLoadingPlugin.modifyAfterBake(CubeModel.CUBE, state);
	}

	// As a chunk is drawn: a face whose neighbour is the same block is hidden, as the game does for glass.
	public static List<QuadView> draw(BlockStateModel model, Level level, BlockPos pos) {
		List<QuadView> quads = new ArrayList<>();
		BlockState state = level.getBlockState(pos);
		model.emitQuads(Renderer.get().quadEmitter(quads::add), level, pos, state, RANDOM,
			face -> face != null && level.getBlockState(pos.relative(face)).getBlock() == state.getBlock());
		return quads;
	}

	// The face, then x y z u v of each vertex.
	public static String describe(QuadView quad) {
		StringBuilder text = new StringBuilder(String.valueOf(quad.nominalFace()));
		for (int vertex = 0; vertex < 4; vertex++) {
			text.append(" |");
			for (float value : new float[] {quad.posByIndex(vertex, 0), quad.posByIndex(vertex, 1), quad.posByIndex(vertex, 2), quad.u(vertex), quad.v(vertex)}) {
				text.append(' ').append(value);
			}
		}

		return text.toString();
	}

	// The placed blocks, and air everywhere else.
	public record Level(Map<BlockPos, BlockState> blocks) implements BlockAndTintGetter {
		private static final BlockState AIR = block("air").defaultBlockState();

		public static Level parse(String... placements) {
			Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
			for (String placement : placements) {
				String[] parts = placement.split("[,=]");
				blocks.put(new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), block(parts[3]).defaultBlockState());
			}

			return new Level(blocks);
		}

		@Override
		public BlockState getBlockState(BlockPos pos) {
			return this.blocks.getOrDefault(pos, AIR);
		}
	}

	// A plain full cube: six full-face quads, u and v from 0 to 1, each wound counter-clockwise seen from outside.
	public record CubeModel() implements BlockStateModel {
		public static final CubeModel CUBE = new CubeModel();

		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			for (Direction face : Direction.values()) {
				if (cullTest.test(face)) {
					continue;
				}

				// The other two axes in cyclic order span the face; a negative face swaps them so it still faces out.
				int axis = face.getAxis().ordinal();
				boolean positive = face.getStepX() + face.getStepY() + face.getStepZ() > 0;
				int s = (axis + (positive ? 1 : 2)) % 3;
				int t = (axis + (positive ? 2 : 1)) % 3;
				emitter.nominalFace(face).cullFace(face);
				for (int vertex = 0; vertex < 4; vertex++) {
					float[] position = new float[3];
					position[axis] = positive ? 1.0F : 0.0F;
					position[s] = vertex == 1 || vertex == 2 ? 1.0F : 0.0F;
					position[t] = vertex >= 2 ? 1.0F : 0.0F;
					emitter.pos(vertex, position[0], position[1], position[2]).uv(vertex, position[s], position[t]);
				}

				emitter.emit();
			}
		}

		@Override
		public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			// The cube's geometry is the same wherever it stands.
			return this;
		}
	}
}
