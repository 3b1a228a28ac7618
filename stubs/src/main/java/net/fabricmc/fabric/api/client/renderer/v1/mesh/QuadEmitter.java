// Small replacement for the Fabric API's quad emitter: it holds one quad, and emit() hands a copy of it on.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import java.util.function.Consumer;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public final class QuadEmitter extends QuadView {
	private final Consumer<QuadView> consumer;

	public QuadEmitter(Consumer<QuadView> consumer) {
		this.consumer = consumer;
	}

	public QuadEmitter copyFrom(QuadView quad) {
		set(quad);
		return this;
	}

	public QuadEmitter pos(int vertex, float x, float y, float z) {
		this.vertices[vertex * 5] = x;
		this.vertices[vertex * 5 + 1] = y;
		this.vertices[vertex * 5 + 2] = z;
		return this;
	}

	public QuadEmitter uv(int vertex, float u, float v) {
		this.vertices[vertex * 5 + 3] = u;
		this.vertices[vertex * 5 + 4] = v;
		return this;
	}

	public QuadEmitter nominalFace(@Nullable Direction face) {
		this.nominalFace = face;
		return this;
	}

	public QuadEmitter cullFace(@Nullable Direction face) {
		this.cullFace = face;
		return this;
	}

	// The consumer gets a copy, so it may keep the quad while this emitter takes the next one.
	public QuadEmitter emit() {
		QuadView quad = new QuadView();
		quad.set(this);
		this.consumer.accept(quad);
		return this;
	}
}
