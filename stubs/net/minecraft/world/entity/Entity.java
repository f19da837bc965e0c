// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private final Level level;
	private final RandomSource random;
	private final List<Entity> passengers = new ArrayList<>();
	private UUID uuid;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private boolean removed;
	private Entity vehicle;
	private Component customName;
	private boolean customNameVisible;
	private byte lastEntityEvent;

	protected Entity(EntityType<?> type, Level level) {
		this.level = level;
		this.uuid = new UUID(level.random().nextLong(), level.random().nextLong());
		this.random = RandomSource.create(this.uuid.getLeastSignificantBits());
	}

	public Level level() {
		return this.level;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public RandomSource getRandom() {
		return this.random;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		for (Entity passenger : this.passengers) {
			// Passengers are set exactly one block above at once here, where the game places each
			// by its attachment point when the vehicle positions its riders.
			passenger.setPos(x, y + 1, z);
		}
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public Vec3 position() {
		return new Vec3(this.x, this.y, this.z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(this.position());
	}

	public float getYRot() {
		return this.yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public double distanceToSqr(Entity other) {
		double dx = this.x - other.x;
		double dy = this.y - other.y;
		double dz = this.z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean isAlive() {
		return !this.removed;
	}

	public void discard() {
		this.removed = true;
	}

	public boolean isRemoved() {
		return this.removed;
	}

	public boolean isSpectator() {
		return false;
	}

	public void setCustomName(Component name) {
		this.customName = name;
	}

	public Component getCustomName() {
		return this.customName;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean isCustomNameVisible() {
		return this.customNameVisible;
	}

	public boolean startRiding(Entity vehicle) {
		if (this.vehicle != null || vehicle == this) {
			return false;
		}
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		vehicle.setPos(vehicle.x, vehicle.y, vehicle.z);
		return true;
	}

	public Entity getVehicle() {
		return this.vehicle;
	}

	public boolean isVehicle() {
		return !this.passengers.isEmpty();
	}

	/** The first passenger steers. */
	public Entity getControllingPassenger() {
		return this.passengers.isEmpty() ? null : this.passengers.get(0);
	}

	/** What the client does with an entity event; the stand-in keeps the last one. */
	public void handleEntityEvent(byte event) {
		this.lastEntityEvent = event;
	}

	public byte getLastEntityEvent() {
		return this.lastEntityEvent;
	}

	/** The host's tick of this entity on the server. */
	public void tick() {
	}

	public void saveWithoutId(ValueOutput output) {
		// The UUID is written as a string and the position as X, Y, Z doubles here, where the game
		// writes an int-array UUID and a Pos list.
		output.putString("UUID", this.uuid.toString());
		output.putDouble("X", this.x);
		output.putDouble("Y", this.y);
		output.putDouble("Z", this.z);
		this.addAdditionalSaveData(output);
	}

	public void load(ValueInput input) {
		input.getString("UUID").ifPresent(text -> this.uuid = UUID.fromString(text));
		this.setPos(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0));
		this.readAdditionalSaveData(input);
	}

	protected void addAdditionalSaveData(ValueOutput output) {
	}

	protected void readAdditionalSaveData(ValueInput input) {
	}
}
