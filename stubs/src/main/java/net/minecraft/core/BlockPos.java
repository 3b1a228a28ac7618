// Stand-in for Minecraft's block position: a value, so equal coordinates are equal positions.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
	public BlockPos offset(int x, int y, int z) {
		return new BlockPos(this.x + x, this.y + y, this.z + z);
	}

	public BlockPos relative(Direction direction) {
		return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
	}
}
