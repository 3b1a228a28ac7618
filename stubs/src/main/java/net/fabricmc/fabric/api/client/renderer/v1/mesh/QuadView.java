// Small replacement for the Fabric API's quad view: one quad of four vertices, each x, y, z, u, v, and its faces.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public class QuadView {
	// x, y, z, u, v of vertex 0, then of vertex 1, and so on.
	final float[] vertices = new float[20];
	@Nullable Direction nominalFace;
	@Nullable Direction cullFace;

	final void set(QuadView quad) {
		System.arraycopy(quad.vertices, 0, this.vertices, 0, this.vertices.length);
		this.nominalFace = quad.nominalFace;
		this.cullFace = quad.cullFace;
	}

	public @Nullable Direction nominalFace() {
		return this.nominalFace;
	}

	public @Nullable Direction cullFace() {
		return this.cullFace;
	}

	// The direction nearest the quad's normal, the cross product of its diagonals, so the winding picks the side.
	public Direction lightFace() {
		float[] first = new float[3];
		float[] second = new float[3];
		for (int coordinate = 0; coordinate < 3; coordinate++) {
			first[coordinate] = posByIndex(2, coordinate) - posByIndex(0, coordinate);
			second[coordinate] = posByIndex(3, coordinate) - posByIndex(1, coordinate);
		}

		float normalX = first[1] * second[2] - first[2] * second[1];
		float normalY = first[2] * second[0] - first[0] * second[2];
		float normalZ = first[0] * second[1] - first[1] * second[0];
		Direction nearest = Direction.DOWN;
		float nearestDot = Float.NEGATIVE_INFINITY;
		for (Direction direction : Direction.values()) {
			float dot = direction.getStepX() * normalX + direction.getStepY() * normalY + direction.getStepZ() * normalZ;
			if (dot > nearestDot) {
				nearest = direction;
				nearestDot = dot;
			}
		}

		return nearest;
	}

	public float posByIndex(int vertex, int coordinate) {
		return this.vertices[vertex * 5 + coordinate];
	}

	public float u(int vertex) {
		return this.vertices[vertex * 5 + 3];
	}

	public float v(int vertex) {
		return this.vertices[vertex * 5 + 4];
	}
}
