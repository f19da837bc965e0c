// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	public static Identifier parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
	}

	public String getPath() {
		return this.path;
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
