// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.network.chat;

public record Component(String getString) {
	public static Component literal(String text) {
		return new Component(text);
	}

	@Override
	public String toString() {
		return this.getString;
	}
}
