// Small replacement for the Fabric API's renderer: it makes quad emitters that hand each quad to a consumer.
package net.fabricmc.fabric.api.client.renderer.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;

public final class Renderer {
	private static final Renderer INSTANCE = new Renderer();

	public static Renderer get() {
		return INSTANCE;
	}

	public QuadEmitter quadEmitter(Consumer<QuadView> consumer) {
		return new QuadEmitter(consumer);
	}
}
