// Stand-in for Fabric Loader's client entrypoint type: the loader calls it once at start-up.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
