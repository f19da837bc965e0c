// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
