// Small replacement for the Fabric API's model loading plugins: registered plugins are kept, and the host runs each
// baked block model through their after-bake modifiers, as model baking does.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface ModelLoadingPlugin {
	void initialize(Context context);

	static void register(ModelLoadingPlugin plugin) {
		Context.PLUGINS.add(plugin);
	}

	// The host's part of baking: each call is one bake, so the plugins are asked again, as on every resource reload.
	static BlockStateModel modifyAfterBake(BlockStateModel model, BlockState state) {
		Context context = new Context();
		Context.PLUGINS.forEach(plugin -> plugin.initialize(context));
		for (ModelModifier.AfterBakeBlock modifier : context.afterBakeBlock.listeners()) {
			model = modifier.modifyModelAfterBake(model, () -> state);
		}

		return model;
	}

	final class Context {
		private static final List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();
		private final Event<ModelModifier.AfterBakeBlock> afterBakeBlock = new Event<>();

		public Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake() {
			return this.afterBakeBlock;
		}
	}
}
