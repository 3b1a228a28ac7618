// Small replacement for the Fabric API's event: it keeps its listeners in the order they were registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();

	// This replacement knows a single phase, so the phase orders nothing here.
	public void register(String phase, T listener) {
		this.listeners.add(listener);
	}

	public List<T> listeners() {
		return this.listeners;
	}
}
