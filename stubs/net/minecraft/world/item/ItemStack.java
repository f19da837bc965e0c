// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.item;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);
	private final Item item;
	private int count;

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() {
		return this.isEmpty() ? null : this.item;
	}

	public boolean is(Item item) {
		return !this.isEmpty() && this.item == item;
	}

	public boolean isEmpty() {
		return this.item == null || this.count <= 0;
	}

	public int getCount() {
		return this.isEmpty() ? 0 : this.count;
	}

	public void shrink(int amount) {
		this.count -= amount;
	}

	@Override
	public String toString() {
		return this.getCount() + " " + this.item;
	}
}
