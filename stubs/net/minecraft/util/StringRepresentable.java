// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.util;

public interface StringRepresentable {
	String getSerializedName();
}
