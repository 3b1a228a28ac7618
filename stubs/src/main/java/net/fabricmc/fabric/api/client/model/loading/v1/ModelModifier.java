// Small replacement for the Fabric API's model modifiers: the phase one runs in, and the after-bake block modifier.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public interface ModelModifier {
	// For modifiers that wrap the model after every other one has run.
	String WRAP_LAST_PHASE = "wrap_last";

	@FunctionalInterface
	interface AfterBakeBlock {
		BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

		interface Context {
			BlockState state();
		}
	}
}
