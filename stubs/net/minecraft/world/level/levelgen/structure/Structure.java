// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure; which kind it is comes from the key the structure registry holds it under. */
public final class Structure {
}
