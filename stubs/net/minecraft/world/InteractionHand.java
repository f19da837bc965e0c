// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
