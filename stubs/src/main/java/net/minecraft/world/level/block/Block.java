// Stand-in for Minecraft's block type: known by its description id, with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final String descriptionId;
	private final BlockState defaultState = new BlockState(this);

	public Block(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public String getDescriptionId() {
		return this.descriptionId;
	}

	public BlockState defaultBlockState() {
		return this.defaultState;
	}

	@Override
	public String toString() {
		return "Block{" + this.descriptionId + "}";
	}
}
