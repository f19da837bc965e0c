// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
